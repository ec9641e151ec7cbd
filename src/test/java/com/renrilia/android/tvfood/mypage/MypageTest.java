/*
 * Drives the my-page screen end to end in Robolectric against the server reached through the
 * inherited signUp, post and loginAnswer helpers. Each test first stores bookmarks or reviews for
 * a freshly signed-up member. It then opens MypageActivity and waits for the asynchronous loads to
 * reach the tab titles, counters and lists. It acts on the views and checks both the screen and
 * what the server now holds. The helpers find a fragment's view, read a tab title, lay out a list
 * so its rows exist, and replay a pull-to-refresh all the way to its refresh.
 */
package com.renrilia.android.tvfood.mypage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.detail.RestaurantDetailActivity;
import com.renrilia.android.tvfood.login.MemberSteps;
import com.renrilia.android.tvfood.review.ReviewSaveActivity;
import com.renrilia.android.tvfood.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MypageTest extends MemberSteps {

    /**
     * setup() runs create, start and resume, so the fragments have views and their first requests
     * are already on their way when this returns.
     */
    private static MypageActivity open() {
        return Robolectric.buildActivity(MypageActivity.class).setup().get();
    }

    /**
     * Returns the root view of the first attached fragment of the given class; if none is
     * attached, the AssertionError names the class.
     */
    private static View page(MypageActivity a, Class<?> fragment) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (fragment.isInstance(f)) return f.getView();
        throw new AssertionError(fragment);
    }

    private static String tab(MypageActivity a, int i) {
        return ((TabLayout) a.findViewById(R.id.mypageTab)).getTabAt(i).getText().toString();
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out, and a 1080 by 4000
     * frame leaves room for several rows. getChildAt counts laid-out children, so the index
     * matches the adapter position only while the list sits at its top.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(i);
    }

    /**
     * Tapping a row's picture must start the shop detail screen; the returned intent lets the
     * caller check the extras the row passed on.
     */
    private static Intent opened(MypageActivity a, View row) {
        row.findViewById(R.id.shopImage).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    /**
     * The finger goes down at y 10, makes ten moves of 100 pixels each down to y 1010, and lifts
     * there, giving a drag of 1000 pixels.
     */
    private static void pullToRefresh(ViewGroup swipe) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 1010, 0));
        // Robolectric draws no frames: drawing the spinner ends its animation, which starts the refresh
        Canvas screen = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        // The last child is taken as the spinner, and drawChild is protected, hence the reflective
        // call. The three frame times run from the touch to more than a second after it, so the
        // animation reaches its end.
        View spinner = swipe.getChildAt(swipe.getChildCount() - 1);
        for (long frame : new long[]{t, t + 1000, t + 1020})
            ReflectionHelpers.callInstanceMethod(ViewGroup.class, swipe, "drawChild", ClassParameter.from(Canvas.class, screen),
                    ClassParameter.from(View.class, spinner), ClassParameter.from(long.class, frame));
    }

    /**
     * Writes a review for the signed-in member with part scores 8, 7, 6 and 10. These come back
     * later as the tt, sv, md and pc extras of the edit screen.
     */
    private static void addReview(String brCd, String text) throws Exception {
        post("community/TV1075", "trxGbn", "1", "brCd", brCd, "brScr", "9", "ttScr", "8", "svScr", "7", "mdScr", "6", "pcScr", "10", "cmtCtnt", text);
    }

    @Test
    public void myPageShowsTheMemberAndChangesNicknameAndPhoto() throws Exception {
        // One bookmark and one review, so both tab titles must end in "(1)" once the two counts
        // arrive.
        signUp("me@example.com", "나", "secret1");
        post("community/TV1065", "trxGbn", "1", "brCd", "BR0001");
        addReview("BR0002", "면이 쫄깃해요");
        MypageActivity a = open();
        TextView nick = a.findViewById(R.id.nickNameView);
        assertEquals("나", nick.getText().toString());
        waitFor(() -> tab(a, 0).endsWith("(1)") && tab(a, 1).endsWith("(1)"));
        assertEquals(a.getString(R.string.mypage_bookmarkTitle) + "(1)", tab(a, 0));
        assertEquals(a.getString(R.string.mypage_reviewTitle) + "(1)", tab(a, 1));

        // Tapping the nickname opens an input dialog; confirming it must store the new name in the
        // preferences and show it in place.
        nick.performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("새이름");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "새이름".equals(AppPreferences.getNickName()));
        assertEquals("새이름", nick.getText().toString());

        // After the upload, the stored profile image must point under the server's upload path and
        // the temporary pick.png must be gone.
        pickPhoto(a, a.findViewById(R.id.profileImage));
        waitFor(() -> AppPreferences.getProfileImage().startsWith(server.address() + "upload/"));
        assertFalse(new File(Utils.getTempFolders(), "pick.png").exists());
        // A fresh login answer proves that the server kept both changes, not only the local
        // preferences.
        JSONObject member = loginAnswer("me@example.com", "secret1").getJSONObject("result");
        assertEquals("새이름", member.getString("nickNm"));
        assertEquals(AppPreferences.getProfileImage(), member.getString("custImgUrl"));
    }

    @Test
    public void bookmarksOpenAShopAndAreDeletedAndRefreshed() throws Exception {
        // Two bookmarks are stored, and the list shows the later one, BR0002, first.
        signUp("me@example.com", "나", "secret1");
        post("community/TV1065", "trxGbn", "1", "brCd", "BR0001");
        post("community/TV1065", "trxGbn", "1", "brCd", "BR0002");
        MypageActivity a = open();
        RecyclerView list = a.findViewById(R.id.myBookMarkList);
        TextView count = a.findViewById(R.id.bookmarkCnt);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("총 2개의 맛집을 저장했습니다.", count.getText().toString());
        View first = row(list, 0);
        assertEquals("정자동 파스타공방", text(first, R.id.shopTitle));
        assertEquals("BR0002", opened(a, first).getStringExtra("brCd"));

        // Delete with nothing ticked only shows a notice. Ticking the first row and deleting again
        // leaves BR0001 alone and updates both the counter and the tab title.
        a.findViewById(R.id.selDelBt).performClick();
        assertEquals(a.getString(R.string.mypage_bookmarkEmptyDelMsg), pressOk());
        ((CheckBox) first.findViewById(R.id.delCheckBox)).performClick();
        a.findViewById(R.id.selDelBt).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1 && count.getText().toString().contains("1"));
        assertEquals("서현 할매순대국", text(row(list, 0), R.id.shopTitle));
        assertEquals(a.getString(R.string.mypage_bookmarkTitle) + "(1)", tab(a, 0));

        // a bookmark saved elsewhere shows after a pull to refresh
        post("community/TV1065", "trxGbn", "1", "brCd", "BR0003");
        // BR0003 was stored without going through the screen, so only the refresh can bring it in.
        // As the newest it becomes row 0, and the tab shows "(2)".
        pullToRefresh((ViewGroup) page(a, MybookmarkFragment.class).findViewById(R.id.swipeRefresView));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("수내 숯불갈비", text(row(list, 0), R.id.shopTitle));
        assertEquals(a.getString(R.string.mypage_bookmarkTitle) + "(2)", tab(a, 0));
    }

    @Test
    public void myReviewsOpenAShopAreEditedAndDeleted() throws Exception {
        signUp("me@example.com", "나", "secret1");
        // The stored review carries part scores 8, 7, 6 and 10 from addReview.
        addReview("BR0003", "국물이 진해요");
        MypageActivity a = open();
        RecyclerView list = a.findViewById(R.id.myReviewList);
        TextView count = a.findViewById(R.id.reviewCnt);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // a second edit's result while the first one's reload is still on its way shows the review once
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            for (int i = 0; i < 2; i++) f.onActivityResult(10, Activity.RESULT_OK, null);
        // The pause gives a late second reply time to land; the count must then still be one, not
        // a doubled row.
        Thread.sleep(300);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("총 1개의 리뷰를 작성했습니다.", count.getText().toString());
        View review = row(list, 0);
        assertEquals("수내 숯불갈비", text(review, R.id.shopTitle));
        assertEquals("국물이 진해요", text(review, R.id.reviewView));
        // Along with brCd, the row passes the shop's latitude and longitude as strings.
        Intent shop = opened(a, review);
        assertEquals("BR0003", shop.getStringExtra("brCd"));
        assertEquals("37.3784", shop.getStringExtra("lati"));
        assertEquals("127.1143", shop.getStringExtra("longti"));

        // Edit starts ReviewSaveActivity for a result with trxGbn 2 and the stored scores and
        // text. Its cmtSeqNo must equal the id the server lists for this member's first review.
        review.findViewById(R.id.editBt).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ReviewSaveActivity.class.getName(), edit.intent.getComponent().getClassName());
        String[][] extras = {{"trxGbn", "2"}, {"brCd", "BR0003"}, {"brNm", "수내 숯불갈비"}, {"tt", "8"}, {"sv", "7"}, {"md", "6"}, {"pc", "10"}, {"cmtCtnt", "국물이 진해요"}};
        for (String[] e : extras) assertEquals(e[0], e[1], edit.intent.getStringExtra(e[0]));
        assertEquals(post("community/TV1070", "selGbn", "1").getJSONObject("result").getJSONArray("cmtList").getJSONObject(0).getString("cmtSeqNo"),
                edit.intent.getStringExtra("cmtSeqNo"));

        // Deleting asks for confirmation and then reports completion; pressOk accepts each dialog
        // in turn and returns its message.
        review.findViewById(R.id.delBt).performClick();
        assertEquals(a.getString(R.string.mypage_deleteReviewConfirm), pressOk());
        assertEquals(a.getString(R.string.comm_delDone), pressOk());
        // With nothing left, the empty layout shows and the tab reads "(0)". The server also
        // reports a total of zero.
        waitFor(() -> count.getText().toString().contains("0"));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page(a, MyReviewFragment.class).findViewById(R.id.noDataLayout).getVisibility());
        assertEquals(a.getString(R.string.mypage_reviewTitle) + "(0)", tab(a, 1));
        assertEquals(0, post("community/TV1070", "selGbn", "1").getJSONObject("result").getInt("totCnt"));
    }
}
