/*
 * Follows the launch path from Intro. Without data, Intro starts MainActivity and records a device
 * number and the version name in AppPreferences. With a kakao link, it starts
 * RestaurantDetailActivity and copies the link's query values into extras. Each target is then
 * built from the exact intent Intro sent. Checks use TabsTestCase helpers: tab taps a bottom item
 * and idles, row binds a view holder through the adapter, and waitFor polls until asynchronous
 * data arrives.
 */
package com.renrilia.android.tvfood;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.detail.RestaurantDetailActivity;
import com.renrilia.android.tvfood.filter.FilterFindFragment;
import com.renrilia.android.tvfood.tab.DistanceFragment;
import com.renrilia.android.tvfood.tab.PopularFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends TabsTestCase {

    @Test
    public void introOpensMainWhoseTabsSwapAndKeepTheirFragments() {
        // setup() runs Intro through create, start and resume; Intro starts the next screen and
        // finishes itself during that run.
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertFalse(AppPreferences.getEquipNo().isEmpty());
        assertEquals(BuildConfig.VERSION_NAME, AppPreferences.getVersion());

        // Passing Intro's own intent makes MainActivity see exactly what Intro sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.menu1_recyclerView);
        // The list fills asynchronously, so the test waits until more than two items exist before
        // binding row 1.
        waitFor(() -> count(list) > 2);
        assertEquals("광장시장 녹두빈대떡", text(row(list, 1), R.id.shopTitle));

        assertTrue(tab(main, R.id.mainMenu_2) instanceof DistanceFragment);
        assertTrue(tab(main, R.id.mainMenu_3) instanceof FilterFindFragment);
        Fragment popular = tab(main, R.id.mainMenu_1);
        assertTrue(popular instanceof PopularFragment);
        // A second tap on the same tab yields the same instance, so the tab keeps its fragment
        // instead of recreating it.
        assertSame(popular, tab(main, R.id.mainMenu_1));
    }

    @Test
    public void kakaoLinkOpensTheSharedRestaurantAndBackRestartsIntro() {
        // The query carries brCd, lati and longti, which Intro copies one for one into string
        // extras. For example, lati stays "37.3784" and is not parsed.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kakaotvfood://kakaolink?brCd=BR0003&lati=37.3784&longti=127.1143"));
        Intro intro = Robolectric.buildActivity(Intro.class, link).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(RestaurantDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BR0003", next.getStringExtra("brCd"));
        assertEquals("37.3784", next.getStringExtra("lati"));
        assertEquals("127.1143", next.getStringExtra("longti"));
        // The from extra marks the entry point, and this decides what back does on the detail
        // screen below.
        assertEquals("kakao", next.getStringExtra("from"));

        RestaurantDetailActivity detail = Robolectric.buildActivity(RestaurantDetailActivity.class, next).setup().get();
        TextView title = detail.findViewById(R.id.shopTitle);
        // The title is filled only after the shop loads, so the test polls until it matches.
        waitFor(() -> "수내 숯불갈비".equals(title.getText().toString()));
        detail.onBackPressed();
        // Reached through the link, back starts Intro and finishes the detail screen instead of
        // just closing.
        assertEquals(Intro.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }
}
