/*
 * Tests FilterLocationActivity, the area picker reached from the distance tab, and how a chosen
 * area takes the place of the device position there. PlaceGeocoder shadows the platform Geocoder
 * so the name 인천 중구 gets fixed coordinates, which the tests later read back as the saved latitude
 * and longitude. chooseArea drives the picker from the exact intent MainActivity started and
 * returns its result while main is paused. assertChosenAreaListed then checks the distance list,
 * label and saved point. The two main tests run this with a known position and with GPS off, and
 * the third rebinds a recycled recent-area row.
 */
package com.renrilia.android.tvfood.filter;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.MainActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.TabsTestCase;
import com.renrilia.android.tvfood.common.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = FilterLocationActivityTest.PlaceGeocoder.class)
public class FilterLocationActivityTest extends TabsTestCase {

    /** The platform geocoder's answer for the one place this test names (Robolectric's geocoder knows no names). */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address a = new Address(Locale.KOREA);
            a.setLatitude(37.4738);
            a.setLongitude(126.6216);
            // Any other name gets an empty list.
            return "인천 중구".equals(name) ? Collections.singletonList(a) : Collections.emptyList();
        }
    }

    /** Chooses 인천 / 중구 from the distance tab; the result comes back between a pause and a resume, as the system hands it. */
    private void chooseArea(MainActivity main, View distance) {
        distance.findViewById(R.id.choiceLocationBt).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterLocationActivity.class.getName(), request.getComponent().getClassName());

        FilterLocationActivity area = Robolectric.buildActivity(FilterLocationActivity.class, request).setup().get();
        // Opened from the distance tab, the picker shows its save button and hides the keyword
        // box.
        assertEquals(View.VISIBLE, area.findViewById(R.id.saveBt).getVisibility());
        assertEquals(View.GONE, area.findViewById(R.id.searchBoxLayout).getVisibility());
        area.findViewById(R.id.sidoView).performClick();
        pick("인천");
        openSigungu(area.findViewById(R.id.sigunguView));
        pick("중구");
        area.findViewById(R.id.toolbar_textMenu).performClick();
        assertTrue(area.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
        Intent result = shadowOf(area).getResultIntent();
        assertEquals("인천", result.getStringExtra("sido"));
        assertEquals("중구", result.getStringExtra("sigungu"));
        assertEquals("C", AppPreferences.getSido());
        // The choice is saved as codes before the result is handed back: 인천 is C and 중구 is 28110.
        assertEquals("28110", AppPreferences.getSigungu());

        mainController.pause();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        mainController.resume();
    }

    /** The list around the chosen area shows, and the chosen position stays saved after the last known one's 3 s. */
    private static void assertChosenAreaListed(View distance) {
        RecyclerView list = distance.findViewById(R.id.listRecyclerView);
        waitFor(() -> count(list) == 1);
        // Idling 3500 ms lets the 3 s of last-known-position handling run out before the saved
        // point is read.
        idle(3500);
        assertEquals("인천 중구", ((TextView) distance.findViewById(R.id.selectedLocationText)).getText().toString());
        // These equal the PlaceGeocoder coordinates, not the device position.
        assertEquals("37.4738", AppPreferences.getLatPoint());
        assertEquals("126.6216", AppPreferences.getLngPoint());
        assertEquals(View.VISIBLE, distance.findViewById(R.id.dataLayout).getVisibility());
        assertEquals(View.GONE, distance.findViewById(R.id.notFoundLayout).getVisibility());
        RecyclerView strip = row(list, 0).findViewById(R.id.topRecyclerView);
        assertEquals("차이나타운 원조 짜장", text(row(strip, 0), R.id.topTitle));
    }

    @Test
    public void aRecycledRecentRowLeavesTheChosenAreaAlone() {
        // Two recent areas are preloaded as JSON: index 0 is 경기/성남시 and index 1 is 인천/중구.
        AppPreferences.setCurrentSido("{\"currentSido\":[{\"name\":\"경기\",\"code\":\"B\",\"sigunguName\":\"성남시\",\"sigunguCode\":\"41130\"},"
                + "{\"name\":\"인천\",\"code\":\"C\",\"sigunguName\":\"중구\",\"sigunguCode\":\"28110\"}]}");
        FilterLocationActivity area = Robolectric.buildActivity(FilterLocationActivity.class).setup().get();
        RecyclerView recent = area.findViewById(R.id.currentSearchList);
        // Checking the first recent row makes 경기 the chosen area.
        row(recent, 0).findViewById(R.id.locationCheckBox).performClick();
        idle(100);
        RecyclerView.Adapter a = recent.getAdapter();
        // A fresh holder is bound to 인천's row and then rebound to 경기's, as recycling does, and
        // neither binding may change the picker's choice.
        RecyclerView.ViewHolder h = a.createViewHolder(recent, 0);
        a.bindViewHolder(h, 1);
        a.bindViewHolder(h, 0); // 인천's holder comes back for the chosen 경기
        assertEquals("경기", ((TextView) area.findViewById(R.id.sidoView)).getText().toString());
    }

    @Test
    public void chosenAreaIsReturnedAndStaysChosenOverTheLastKnownPosition() {
        MainActivity main = openMain();
        // The network provider reports 37.3947, 127.1112 as the last known position, which the
        // first list is built around.
        location(main, true).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(37.3947, 127.1112));
        View distance = tab(main, R.id.mainMenu_2).getView();
        // After 3000 ms the list around that position has 7 rows; choosing the area later must
        // bring it to 1.
        idle(3000);
        waitFor(() -> count(distance.findViewById(R.id.listRecyclerView)) == 7);

        chooseArea(main, distance);
        assertChosenAreaListed(distance);
    }

    @Test
    public void withGpsOffAChosenAreaIsListedInsteadOfNotFound() {
        MainActivity main = openMain();
        location(main, false);
        View distance = tab(main, R.id.mainMenu_2).getView();
        // Declining the GPS prompt leaves no position, hence the not-found layout.
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(View.VISIBLE, distance.findViewById(R.id.notFoundLayout).getVisibility());

        chooseArea(main, distance);
        assertChosenAreaListed(distance);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no second GPS prompt
    }
}
