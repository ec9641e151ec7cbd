/*
 * Tests the review editor: four half-star bars feed a live average, saving requires every bar
 * rated and some text, and an edit intent opens with its stored scores. Stars are stored doubled
 * on a ten-point scale, and the shown average is rounded to one decimal. The static helpers open
 * the editor for shop BR0005, set the bars in order, and read back the newest review the server
 * holds for that shop.
 */
package com.renrilia.android.tvfood.review;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrilia.android.tvfood.AppTestCase;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.util.HttpConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReviewSaveActivityTest extends AppTestCase {
    /**
     * Bar ids in the order rate() fills them, matching the tt, sv, md and pc scores in the same
     * order.
     */
    private static final int[] BARS = {R.id.tasteStarRating, R.id.serviceStarRating, R.id.moodStarRating, R.id.priceStarRating};

    public static ReviewSaveActivity open(Intent intent) {
        return screen(intent).get();
    }

    /** The review screen for the shop that storedReview reads, with its controller. */
    public static ActivityController<ReviewSaveActivity> screen(Intent intent) {
        // Adds the shop code and name to the given intent, so storedReview finds what a save from
        // here writes.
        return Robolectric.buildActivity(ReviewSaveActivity.class, intent.putExtra("brCd", "BR0005").putExtra("brNm", "야탑 홍짬뽕")).setup();
    }

    /**
     * Sets the first stars.length bars in BARS order and leaves the rest untouched. More than four
     * values run past BARS and throw ArrayIndexOutOfBoundsException.
     */
    public static void rate(Activity a, float... stars) {
        for (int i = 0; i < stars.length; i++) ((RatingBar) a.findViewById(BARS[i])).setRating(stars[i]);
    }

    static String avg(Activity a) {
        return ((TextView) a.findViewById(R.id.avgView)).getText().toString();
    }

    /** The newest review of BR0005 as the server holds it. */
    public static JSONObject storedReview() throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("selGbn", "2");
        p.put("brCd", "BR0005");
        return new JSONObject(HttpConnection.getPostStream(p, "community/TV1070.action"))
                .getJSONObject("result").getJSONArray("cmtList").getJSONObject(0);
    }

    @Test
    public void halfStarRatingsAndTextAreSavedWithTheirAverage() throws Exception {
        logIn(null);
        ReviewSaveActivity save = open(new Intent());
        // 4, 3, 5 and 3.5 stars become 8, 6, 10 and 7 points. Their mean of 7.75 shows as 7.8 but
        // is stored unrounded as brScr.
        rate(save, 4, 3, 5, 3.5f);
        assertEquals("7.8", avg(save));
        ((EditText) save.findViewById(R.id.reviewContent)).setText("불맛 짬뽕");
        save.findViewById(R.id.saveBt).performClick();
        AlertDialog done = alert();
        assertEquals("등록되었습니다.", message(done));
        ok(done);
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());

        JSONObject v = storedReview();
        assertEquals("불맛 짬뽕", v.getString("cmtCtnt"));
        assertEquals("7.75 8.0 6.0 10.0 7.0", v.getDouble("brScr") + " " + v.getDouble("ttScr") + " "
                + v.getDouble("svScr") + " " + v.getDouble("mdScr") + " " + v.getDouble("pcScr"));
        // No photo was attached, so the image URL comes back empty.
        assertEquals("", v.getString("cmtImgUrl"));
    }

    @Test
    public void savingNeedsEveryRatingAndAComment() {
        ReviewSaveActivity save = open(new Intent());
        // The rating message comes first, both with no bar rated and with only three rated. Once
        // all four are set, text of only spaces is still rejected as empty.
        save.findViewById(R.id.saveBt).performClick();
        AlertDialog d = alert();
        assertEquals("모든 항목의 별점을 매겨 주세요.", message(d));
        d.dismiss();

        rate(save, 4, 4, 4);
        save.findViewById(R.id.saveBt).performClick();
        d = alert();
        assertEquals("모든 항목의 별점을 매겨 주세요.", message(d));
        d.dismiss();

        rate(save, 4, 4, 4, 0.5f);
        ((EditText) save.findViewById(R.id.reviewContent)).setText("   ");
        save.findViewById(R.id.saveBt).performClick();
        assertEquals("리뷰 내용을 입력해 주세요.", message(alert()));
    }

    @Test
    public void anEditOpensWithItsScoresAveragedAndFollowsChanges() {
        // Scores arrive as strings on the ten-point scale. Price 7.0 therefore opens its bar at
        // 3.5 stars, and the mean of 8, 6, 10 and 7 shows as 7.8.
        Intent edit = new Intent().putExtra("trxGbn", "2").putExtra("cmtSeqNo", "1001").putExtra("tt", "8.0")
                .putExtra("sv", "6.0").putExtra("md", "10.0").putExtra("pc", "7.0").putExtra("cmtCtnt", "전에 쓴 글");
        ReviewSaveActivity save = open(edit);
        assertEquals("7.8", avg(save));
        assertEquals(3.5f, ((RatingBar) save.findViewById(R.id.priceStarRating)).getRating(), 0);
        assertEquals("전에 쓴 글", ((EditText) save.findViewById(R.id.reviewContent)).getText().toString());
        // One taste star is 2 points: (2 + 6 + 10 + 7) / 4 = 6.25, shown as 6.3.
        rate(save, 1);
        assertEquals("6.3", avg(save));
    }
}
