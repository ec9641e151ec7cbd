/*
 * Checks the shop review list: writing needs a login, a saved review reloads the list with its
 * score and date, and paging fetches every review exactly once. The header counts as a row, so n
 * reviews show as n plus one rows. The list helper waits for a row count and then lays out the
 * RecyclerView so there are view holders to read.
 */
package com.renrilia.android.tvfood.review;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.AppTestCase;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.login.LoginActivity;
import com.renrilia.android.tvfood.util.HttpConnection;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReviewActivityTest extends AppTestCase {

    /**
     * Waits until the adapter holds exactly the given number of items. It then measures and lays
     * out the list in a 1080 by 1920 frame so findViewHolderForAdapterPosition can return
     * on-screen rows.
     */
    static RecyclerView list(ReviewActivity a, int rows) {
        RecyclerView list = a.findViewById(R.id.reviewRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void writingAReviewNeedsLoginAndReloadsTheList() throws Exception {
        Intent open = new Intent().putExtra("brCd", "BR0002").putExtra("brNm", "정자동 파스타공방");
        ReviewActivity reviews = Robolectric.buildActivity(ReviewActivity.class, open).setup().get();
        // A shop with no reviews shows only the header row, which counts zero.
        RecyclerView list = list(reviews, 1);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("리뷰 0개", text(header, R.id.reviewTotalCntView));

        // The write menu first sends a guest to LoginActivity. logIn completes that login, so the
        // second tap opens the editor for a result.
        header.findViewById(R.id.toolbar_textMenu).performClick();
        Intent login = shadowOf(reviews).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn(login);

        header.findViewById(R.id.toolbar_textMenu).performClick();
        Intent write = shadowOf(reviews).getNextStartedActivityForResult().intent;
        ReviewSaveActivity save = Robolectric.buildActivity(ReviewSaveActivity.class, write).setup().get();
        assertEquals("정자동 파스타공방", ((TextView) save.findViewById(R.id.toolbar_title)).getText().toString());
        // Four stars on every bar give 8.0 in the header, since stars are shown doubled on a
        // ten-point scale.
        for (int id : new int[]{R.id.tasteStarRating, R.id.serviceStarRating, R.id.moodStarRating, R.id.priceStarRating})
            ((RatingBar) save.findViewById(id)).setRating(4);
        ((EditText) save.findViewById(R.id.reviewContent)).setText("면이 쫄깃해요");
        save.findViewById(R.id.saveBt).performClick();
        AlertDialog done = alert();
        assertEquals("등록되었습니다.", message(done));
        ok(done);
        assertTrue(save.isFinishing());

        // Robolectric does not pass results between activities by itself. Handing the editor's
        // result code and intent back to the list triggers the reload to two rows.
        shadowOf(reviews).receiveResult(write, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        list = list(reviews, 2);
        header = list.findViewHolderForAdapterPosition(0).itemView;
        View review = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("리뷰 1개", text(header, R.id.reviewTotalCntView));
        assertEquals("8.0", text(header, R.id.ratingPoint));
        assertEquals("먹보", text(review, R.id.nickNameView));
        assertEquals("면이 쫄깃해요", text(review, R.id.reviewView));
        // The date shows year, month and day digits, each followed by its unit suffix.
        assertTrue(text(review, R.id.dateView).matches("\\d{4}년\\d\\d월\\d\\d일"));

        // Leaving after a write reports RESULT_OK to the caller.
        reviews.onBackPressed();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(reviews).getResultCode());
    }

    @Test
    public void pagingLoadsEveryReviewUpToTheTotal() throws Exception {
        // Writes 21 reviews, one more than the first page holds: list(reviews, 21) is the header
        // plus 20 reviews.
        logIn(null);
        for (int i = 1; i <= 21; i++) {
            HashMap<String, String> p = new HashMap<>();
            p.put("trxGbn", "1");
            p.put("brCd", "BR0003");
            p.put("cmtCtnt", "후기 " + i);
            for (String k : new String[]{"brScr", "ttScr", "svScr", "mdScr", "pcScr"}) p.put(k, "6.0");
            HttpConnection.getMultiPartPostStream("community/TV1075.action", new ArrayList<>(), new ArrayList<>(), p);
        }
        ReviewActivity reviews = Robolectric.buildActivity(ReviewActivity.class, new Intent().putExtra("brCd", "BR0003")).setup().get();
        RecyclerView list = list(reviews, 21);
        synchronized (server) { // the stand-in answers only after the list settles at the bottom twice
            // Scrolling up 100 pixels lifts the list off its end, so the second
            // smoothScrollToPosition stops at the bottom a second time.
            list.smoothScrollToPosition(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            list.scrollBy(0, -100);
            list.smoothScrollToPosition(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        RecyclerView rows = list;
        waitFor(() -> rows.getAdapter().getItemCount() > 21);
        Thread.sleep(300); // a second request for the same page would have answered by now
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly 22 rows: the second stop at the bottom must not add the last review twice.
        assertEquals(22, rows.getAdapter().getItemCount());
        list = list(reviews, 22);
        list.scrollToPosition(21);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The last row holds the first review written, so the list runs newest first.
        assertEquals("후기 1", text(list.findViewHolderForAdapterPosition(21).itemView, R.id.reviewView));
    }
}
