/*
 * Tests the distance tab. It waits for a position, falls back on a timer to the last known one,
 * and asks the server for nearby shops. It takes a single live fix after the current-location
 * button is pressed. Positions are fed through ShadowLocationManager, and idle advances the main
 * looper. Checks cover the saved coordinates, the shown place name and the rows. With location
 * off, the tab offers the system settings and, if that is declined, shows its not-found layout.
 */
package com.renrilia.android.tvfood.tab;

import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.MainActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.TabsTestCase;
import com.renrilia.android.tvfood.common.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DistanceFragmentTest extends TabsTestCase {

    @Test
    public void listsByDistanceFromTheLastKnownThenTheLivePosition() {
        MainActivity main = openMain();
        ShadowLocationManager lm = location(main, true);
        View v = tab(main, R.id.mainMenu_2).getView();
        RecyclerView list = v.findViewById(R.id.listRecyclerView);
        TextView place = v.findViewById(R.id.selectedLocationText);
        idle(5000);
        // The progress view also stays hidden while there is no position to search from.
        assertEquals(0, count(list)); // no position yet
        assertEquals(View.GONE, v.findViewById(R.id.pDialog).getVisibility());

        // The fallback position is set only after 5 seconds have passed, so the 13 seconds in all
        // cover both the timer and the listing that follows it.
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(37.3947, 127.1112));
        idle(8000); // the 10 s timer falls back to the last known position, listed 3 s later
        waitFor(() -> count(list) == 7 && place.length() > 0);
        assertEquals("37.3947", AppPreferences.getLatPoint());
        assertEquals("127.1112", AppPreferences.getLngPoint());
        assertEquals("경기도 성남시", place.getText().toString()); // etc/TV6200, as the Geocoder finds nothing here
        // Row 0 holds a horizontal strip of top shops. Row 1 is the nearest shop, 0.0 km from this
        // position.
        assertEquals("수내 숯불갈비", text(row((RecyclerView) row(list, 0).findViewById(R.id.topRecyclerView), 0), R.id.topTitle));
        View nearest = row(list, 1);
        assertEquals("판교 라멘연구소", text(nearest, R.id.shopTitle));
        assertEquals("0.0km", text(nearest, R.id.distance));

        // A fix simulated after the button press replaces the fallback: coordinates, place name
        // and the four rows all follow it, and row 0 is now a plain shop row.
        v.findViewById(R.id.currentLocationBt).performClick();
        idle(100);
        lm.simulateLocation(at(37.566, 126.991));
        waitFor(() -> "서울특별시 중구".equals(place.getText().toString()) && count(list) == 4);
        assertEquals("37.566", AppPreferences.getLatPoint());
        assertEquals("을지로 노포 골뱅이", text(row(list, 0), R.id.shopTitle));
        lm.simulateLocation(at(35.1, 129.0)); // a later fix no longer reaches the screen
        idle(100);
        assertEquals("37.566", AppPreferences.getLatPoint());
    }

    @Test
    public void theCurrentPositionAskedWhileAPageLoadsListsOnlyItsOwnRows() throws Exception {
        MainActivity main = openMain();
        ShadowLocationManager lm = location(main, true);
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(37.3947, 127.1112));
        View v = tab(main, R.id.mainMenu_2).getView();
        // Once the fallback latitude is saved, its page request is out. The button press and the
        // live fix come before that request answers, and settle then requires exactly the four
        // rows of the new position, with no rows from the earlier request added.
        waitFor(() -> "37.3947".equals(AppPreferences.getLatPoint())); // its page is asked now
        v.findViewById(R.id.currentLocationBt).performClick();
        lm.simulateLocation(at(37.566, 126.991));
        PopularFragmentTest.settle(v.findViewById(R.id.listRecyclerView), 4);
    }

    @Test
    public void gpsOffAsksToOpenTheSettingsOrShowsNotFound() {
        MainActivity main = openMain();
        location(main, false);
        View v = tab(main, R.id.mainMenu_2).getView();
        // Opening the tab with location off shows the enable message, and its positive button
        // starts the location source settings screen.
        assertEquals(main.getString(R.string.distance_enableGPSMsg), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        mainController.pause().resume(); // back from the settings, still off
        assertEquals(main.getString(R.string.distance_enableGPSMsg), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(View.VISIBLE, v.findViewById(R.id.notFoundLayout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.dataLayout).getVisibility());
    }
}
