/*
 * Checks the broadcast filter screen that the first tab's broadcast button opens: which rows can
 * be chosen, what it saves in AppPreferences and how the first tab reloads. The first test goes
 * through MainActivity, builds the filter from the exact intent main started and hands its result
 * back through receiveResult. The second runs chooseBroadcasts several times in a row, each run
 * starting from what the previous one saved.
 */
package com.renrilia.android.tvfood.filter;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.MainActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.TabsTestCase;
import com.renrilia.android.tvfood.common.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FilterBroadcastListActivityTest extends TabsTestCase {

    @Test
    public void savedBroadcastsAreStoredAndTheFirstTabReloadsWithThem() {
        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.menu1_recyclerView);
        // Unfiltered, the first tab lists 17 rows; after the filter the same list drops to 10.
        waitFor(() -> count(list) == 17);
        main.findViewById(R.id.toolbar_broadCastBt).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterBroadcastListActivity.class.getName(), request.getComponent().getClassName());

        FilterBroadcastListActivity filter = Robolectric.buildActivity(FilterBroadcastListActivity.class, request).setup().get();
        RecyclerView broadcasts = filter.findViewById(R.id.broadcastList);
        waitFor(() -> count(broadcasts) == 9);
        // Row 0 is the all row, labelled with the same string the first tab uses as its head
        // title.
        assertEquals(main.getString(R.string.menu1_bottomHeadTitle), text(row(broadcasts, 0), R.id.broadcast));
        assertEquals("생활의 달인", text(row(broadcasts, 1), R.id.broadcast));
        // Rows 4 and 6 are chosen through different views, the label and the back view, and both
        // count as a choice, giving the stored codes B04 B06.
        row(broadcasts, 4).findViewById(R.id.broadcast).performClick();
        row(broadcasts, 6).findViewById(R.id.broadcastBack).performClick();
        filter.findViewById(R.id.saveBt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertEquals("B04 B06", AppPreferences.getBroadCast());
        // The name is the first chosen broadcast followed by 외 and the count of the others: two
        // chosen gives 수요미식회외 1건.
        assertEquals("수요미식회외 1건", AppPreferences.getBroadCastNm());

        // The result reaches MainActivity only through this call, as the system would return it.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> count(list) == 10);
        assertEquals("수요미식회외 1건", text(row(list, 0), R.id.bottomHeadTitle));
        assertEquals("광장시장 녹두빈대떡", text(row(list, 0), R.id.shopTitle));
    }

    @Test
    public void allRowExcludesTheOthersAndReturnsWhenNoneIsLeft() {
        String all = "TV에 나온 인기 맛집";
        chooseBroadcasts(1); // another row clears "all"
        assertEquals("B01", AppPreferences.getBroadCast());
        assertEquals("생활의 달인", AppPreferences.getBroadCastNm());
        chooseBroadcasts(2); // the saved row comes back chosen, "all" stays off
        assertEquals("B01 B02", AppPreferences.getBroadCast());
        assertEquals("생활의 달인외 1건", AppPreferences.getBroadCastNm());
        chooseBroadcasts(0); // "all" clears the others
        assertEquals("", AppPreferences.getBroadCast());
        assertEquals(all, AppPreferences.getBroadCastNm());
        chooseBroadcasts(3, 3); // un-choosing the only row brings "all" back
        assertEquals("", AppPreferences.getBroadCast());
        assertEquals(all, AppPreferences.getBroadCastNm());
    }
}
