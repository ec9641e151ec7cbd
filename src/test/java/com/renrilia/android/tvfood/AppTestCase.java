package com.renrilia.android.tvfood;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.login.LoginActivity;
import com.renrilia.android.tvfood.util.HttpConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh server stand-in for each test and points the app's server address at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("tvfood.server", server.address());
    }

    @After
    public void stopServer() {
        server.stop();
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts a screen that is destroyed after the test, as the system would. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Registers a member through cust/TV1010, then logs in on the login screen (started by the given intent, or plainly). */
    protected void logIn(Intent loginIntent) throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("id", "t2@tvfood.example");
        p.put("pwd", "pass1234");
        p.put("nickNm", "먹보");
        p.put("regChnlGbn", "1");
        HttpConnection.getMultiPartPostStream("cust/TV1010.action", new ArrayList<>(), new ArrayList<>(), p);
        LoginActivity login = launch(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.Login_id)).setText("t2@tvfood.example");
        ((EditText) login.findViewById(R.id.Login_pw)).setText("pass1234");
        login.findViewById(R.id.Login_loginBt).performClick();
        waitFor(login::isFinishing);
        assertEquals("Y", AppPreferences.getLogin());
    }

    /** Runs the main looper (its clock 20 ms a round) until the condition holds: requests answer on worker threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog, once one shows. */
    protected static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The app's alert or confirm box, once it shows. */
    protected static AlertDialog alert() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
