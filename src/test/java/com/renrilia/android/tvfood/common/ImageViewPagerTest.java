/*
 * Checks ImageViewPager's page counter and source links. The first test opens the viewer from a
 * restaurant's shop image. The second hands it a one-entry file_list with sel_idx 0. The counter
 * reads "position / total" and is hidden for a single image. Each page's link opens its source URL
 * in a view intent, and is hidden when that URL is empty.
 */
package com.renrilia.android.tvfood.common;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrilia.android.tvfood.AppTestCase;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.detail.RestaurantDetailActivity;
import com.renrilia.android.tvfood.detail.RestaurantDetailActivityTest;
import com.renrilia.android.tvfood.util.AutoCastMap;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageViewPagerTest extends AppTestCase {

    /**
     * Reports "gone" for a hidden counter, so one string comparison covers both cases.
     */
    private static String counter(ImageViewPager v) {
        TextView t = v.findViewById(R.id.toolbar_fileCnt);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "gone";
    }

    @Test
    public void viewerCountsTheShopImagesAndLinksTheirSources() {
        RestaurantDetailActivity detail = RestaurantDetailActivityTest.open("BR0002", "37.36", "127.11");
        detail.findViewById(R.id.shopImage).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // visible() attaches the window, so the pager lays out its pages.
        ImageViewPager viewer = Robolectric.buildActivity(ImageViewPager.class, intent).setup().visible().get();
        assertEquals("1 / 3", counter(viewer));

        ViewPagerFixed pager = viewer.findViewById(R.id.image_pager);
        // Index 2 shows "3 / 3" because the counter counts from 1.
        pager.setCurrentItem(2);
        assertEquals("3 / 3", counter(viewer));
        // Idling lets the pager build page views around the new position.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Set<String> opened = new HashSet<>();
        // Only the pages the pager keeps as children are visited, so at least two distinct URLs
        // are required rather than all three.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView link = pager.getChildAt(i).findViewById(R.id.sourceLink);
            assertEquals("[정자동 파스타공방]", link.getText().toString());
            link.performClick();
            Intent view = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            opened.add(view.getDataString());
        }
        // Every link points under the test server's img/ path.
        assertTrue(opened.size() >= 2 && opened.stream().allMatch(u -> u.startsWith(server.address() + "img/")));

        // A tap on the toolbar closes the viewer.
        viewer.findViewById(R.id.toolbar).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void oneImageHasNoCounterAndNoLinkWithoutASource() {
        AutoCastMap image = new AutoCastMap();
        image.putParam("imgSrc", "출처");
        // The source text is set but its URL is empty, which is what hides the link below.
        image.putParam("imgSrcUrl", "");
        image.putParam("mnImgUrl", "");
        ArrayList<AutoCastMap> files = new ArrayList<>();
        files.add(image);
        ImageViewPager viewer = Robolectric.buildActivity(ImageViewPager.class,
                new Intent().putExtra("file_list", files).putExtra("sel_idx", 0)).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("gone", counter(viewer));
        ViewPagerFixed pager = viewer.findViewById(R.id.image_pager);
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.sourceLink).getVisibility());
    }
}
