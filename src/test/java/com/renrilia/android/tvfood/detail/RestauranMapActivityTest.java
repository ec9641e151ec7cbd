/*
 * Opens the map from a restaurant detail screen's toolbar button. It checks that the shop name
 * becomes the title. It also checks that the map's state, read as text from the fragment's view,
 * shows the camera and marker at the shop's coordinates.
 */
package com.renrilia.android.tvfood.detail;

import android.content.Intent;
import android.widget.TextView;

import com.renrilia.android.tvfood.AppTestCase;
import com.renrilia.android.tvfood.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RestauranMapActivityTest extends AppTestCase {

    @Test
    public void mapMarksTheShopAndZoomsTo16OnIt() {
        RestaurantDetailActivity detail = RestaurantDetailActivityTest.open("BR0030", "33.5", "126.5");
        detail.findViewById(R.id.toolbar_mapBtLayout).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        RestauranMapActivity map = Robolectric.buildActivity(RestauranMapActivity.class, intent).setup().get();
        assertEquals("제주 흑돼지 돌담집", ((TextView) map.findViewById(R.id.toolbar_title)).getText().toString());

        // The map fragment's view here is a TextView that describes the camera and markers, so the
        // map state is read as text.
        TextView shown = (TextView) map.getFragmentManager().findFragmentById(R.id.fragment_map).getView();
        // The camera move arrives asynchronously, so the test polls until it is reported.
        waitFor(() -> shown.getText().toString().startsWith("camera (33.5"));
        // The camera sits on the shop's coordinates at zoom 16, with one marker titled with the
        // shop name.
        assertEquals("camera (33.5, 126.5) zoom 16.0\nmarker 제주 흑돼지 돌담집 (33.5, 126.5) - 제주 흑돼지 돌담집", shown.getText().toString());
    }
}
