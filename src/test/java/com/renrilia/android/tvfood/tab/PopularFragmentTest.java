/*
 * Tests the popular list on the main screen. It covers a first page with a sponsor strip and a
 * section heading, further pages loaded at the bottom, the up button, pull-to-refresh, and
 * refusals shown as dialogs. Paging is checked against the total, against a reset of the list
 * while a page is on its way, and against the same page being asked twice. settle is also used by
 * DistanceFragmentTest.
 */
package com.renrilia.android.tvfood.tab;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.MainActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.TabsTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PopularFragmentTest extends TabsTestCase {

    @Test
    public void listShowsSponsorsAndHeaderThenPagesScrollsUpAndRefreshes() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.menu1_recyclerView);
        waitFor(() -> count(list) == 17); // the first 20: one strip of 4 sponsors, then 16 cells
        RecyclerView strip = row(list, 0).findViewById(R.id.topRecyclerView);
        assertEquals(4, count(strip));
        // Tapping the first sponsor opens its shop. The first ordinary cell carries the section
        // heading, and the next cell does not show it.
        row(strip, 0).performClick();
        assertEquals("BR0030", shadowOf(main).getNextStartedActivity().getStringExtra("brCd"));
        View first = row(list, 1);
        assertEquals("광장시장 녹두빈대떡", text(first, R.id.shopTitle));
        assertEquals(main.getString(R.string.menu1_bottomHeadTitle), text(first, R.id.bottomHeadTitle));
        assertEquals(View.VISIBLE, first.findViewById(R.id.bottomHeadTitle).getVisibility());
        assertNotEquals(View.VISIBLE, row(list, 2).findViewById(R.id.bottomHeadTitle).getVisibility());
        first.findViewById(R.id.shopImage).performClick();
        assertEquals("BR0009", shadowOf(main).getNextStartedActivity().getStringExtra("brCd"));

        // Scrolling to the end loads the next page: 10 more cells make 27 rows.
        scrollToEnd(list);
        waitFor(() -> count(list) == 27);
        assertEquals("판교 브런치카페 숲", text(row(list, 26), R.id.shopTitle));

        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // After another scroll to the end, the first visible position is past 0, and the up button
        // must bring it back to 0.
        scrollToEnd(list);
        assertTrue(grid.findFirstVisibleItemPosition() > 0);
        main.findViewById(R.id.menu1_upBt).performClick();
        idle(100);
        assertEquals(0, grid.findFirstVisibleItemPosition());

        // A refresh reloads from the first page, so the list returns to 17 rows.
        pull(main.findViewById(R.id.menu1_SwipeRefres));
        waitFor(() -> count(list) == 17);
    }

    @Test
    public void pagingAsksNothingPastTheTotal() throws Exception {
        chooseBroadcasts(4, 6); // 10 restaurants, no sponsor: one page holds them all
        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.menu1_recyclerView);
        waitFor(() -> count(list) == 10);
        idle(100);
        // The list can still scroll, so scrolling to the end really moves it. From here every
        // request is refused with a dialog, so no dialog and still 10 rows mean no page past the
        // total was asked.
        assertTrue(list.canScrollVertically(1));
        refuseFromNow("no more");
        scrollToEnd(list);
        idle(500);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(10, count(list));
    }

    @Test
    public void aPageAskedAgainOrOverlappedByAResetIsAddedOnce() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.menu1_recyclerView);
        waitFor(() -> count(list) == 17);
        // Leaves the list at its bottom, and the nudge makes it stop there so the next page is
        // requested.
        list.scrollBy(0, 100000);
        nudge(list); // page 2 is asked
        main.findViewById(R.id.search_cancelBt).performClick(); // and the list reset before it answers
        // The reset's first page gives 17 rows, and the late page 2 must not be added to it.
        settle(list, 17);
        // Up and back down returns the list to its bottom for a fresh page 2 request.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        nudge(list);
        nudge(list); // stopped at the end again before page 2 answers
        // Two stops at the end before the answer still add page 2 only once: 17 + 10 = 27.
        settle(list, 27);
    }

    /** Stops at the list end once more: a short fling cut off at once. */
    static void nudge(RecyclerView list) {
        // A one-pixel smooth scroll cannot move a list that is already at its end, and stopping it
        // returns the list to the idle scroll state.
        list.smoothScrollBy(0, 1);
        list.stopScroll();
    }

    /** Waits for the rows, gives a late answer time to arrive, and checks the rows again. */
    static void settle(RecyclerView list, int rows) throws InterruptedException {
        // Waits for at least the given rows, so any surplus from a late answer is caught by the
        // exact check after the pause.
        waitFor(() -> count(list) >= rows);
        Thread.sleep(300);
        idle(100);
        assertEquals(rows, count(list));
    }

    @Test
    public void serverRefusalIsShownAsItsMessage() throws Exception {
        // Every request is refused from before opening, so the first page's failure shows the
        // refusal text in a dialog.
        refuseFromNow("서버 점검 중입니다.");
        openMain();
        assertEquals("서버 점검 중입니다.", dialogMessage());
    }

    /** A finger pulling the list down from its top. */
    private static void pull(View v) throws Exception {
        // The finger moves down from y 10 to 900 in three steps within 30 ms and then lifts at
        // 900. The half-second idle runs the layout's pending work before the spinner is ended.
        long t = SystemClock.uptimeMillis();
        int[] ys = {10, 60, 300, 900};
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 900, 0));
        idle(500);
        // The refresh fires when the spinner's view animation ends on a draw, which Robolectric never runs.
        ViewGroup swipe = (ViewGroup) v;
        // The spinner is whichever of the first two children is not the RecyclerView.
        // onAnimationEnd is protected, hence the reflective call.
        View spinner = swipe.getChildAt(0) instanceof RecyclerView ? swipe.getChildAt(1) : swipe.getChildAt(0);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }
}
