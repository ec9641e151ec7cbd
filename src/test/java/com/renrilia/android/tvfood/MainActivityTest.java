/*
 * Runs MainActivity under Robolectric to check two behaviours. The first is the two-press back
 * exit, which is timed by a two-second window. The second is the overlay-permission request, which
 * the activity repeats on each resume until ShadowSettings reports that drawing over other apps is
 * allowed.
 */
package com.renrilia.android.tvfood;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheMainScreen() throws Exception {
        // Overlay drawing is granted before setup, so resuming the activity starts no settings
        // request; the second test shows what happens without this.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // The first press only shows this toast and arms the exit; the activity keeps running.
        assertEquals("'뒤로' 버튼을 한 번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2100 ms is just past the two-second window, so the press at the next step counts as a
        // first press again. Only the press after that one finishes the activity.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void overlayPermissionIsAskedOnEveryResumeUntilGranted() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs onResume, and the request is started for a result, so the test can hand the
        // same intent back later.
        Intent ask = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // The data URI names the app's own package, which sends the settings screen straight to
        // this app's switch.
        assertEquals("package:com.renrilia.android.tvfood", ask.getDataString());

        // Permission is still refused, so a second resume asks again.
        c.pause().resume();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(c.get()).getNextStartedActivityForResult().intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // The result is delivered only after granting, so the resume that follows finds drawing
        // allowed and starts nothing.
        shadowOf(c.get()).receiveResult(ask, android.app.Activity.RESULT_CANCELED, null);
        c.pause().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
    }
}
