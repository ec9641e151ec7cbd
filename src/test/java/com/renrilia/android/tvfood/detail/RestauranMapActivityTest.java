package com.renrilia.android.tvfood.detail;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.renrilia.android.tvfood.AppTestCase;
import com.renrilia.android.tvfood.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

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

        MapFragment fragment = (MapFragment) map.getFragmentManager().findFragmentById(R.id.fragment_map);
        AtomicReference<GoogleMap> google = new AtomicReference<>();
        fragment.getMapAsync(google::set);
        waitFor(() -> google.get() != null && google.get().getCameraPosition().target.latitude != 0);
        CameraPosition camera = google.get().getCameraPosition();
        assertEquals("33.5 126.5 16.0", camera.target.latitude + " " + camera.target.longitude + " " + camera.zoom);
        String shown = ((TextView) fragment.getView()).getText().toString();
        assertEquals("camera (33.5, 126.5) zoom 16.0\nmarker 제주 흑돼지 돌담집 (33.5, 126.5) - 제주 흑돼지 돌담집", shown);
    }
}
