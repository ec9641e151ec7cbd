/*
 * Drives ConfigActivity for a guest and for a member through MemberSteps helpers. pressOk returns
 * the showing alert's message and confirms it. signUp creates a logged-in member, and loginAnswer
 * queries the server directly. The guest sees the login label with the password and delete rows
 * hidden, and the rows that need no account start intents. The member changes the password, logs
 * out, logs in with the new password and deletes the account; afterwards the stored login state is
 * blank and the server's login answer carries code M203.
 */
package com.renrilia.android.tvfood.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrilia.android.tvfood.BuildConfig;
import com.renrilia.android.tvfood.Intro;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.login.LoginActivity;
import com.renrilia.android.tvfood.login.MemberSteps;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigTest extends MemberSteps {

    /**
     * A fresh screen is built each time, so it reads the current login state.
     */
    private static ConfigActivity open() {
        return Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    /**
     * Returns the intent the row started, or null if it started none.
     */
    private static Intent click(Activity a, int row) {
        a.findViewById(row).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The row tap opens the password dialog, and the latest dialog is taken as that one before its
     * three fields are filled.
     */
    private static void changePassword(Activity a, String current, String fresh, String confirm) {
        a.findViewById(R.id.config_chgpwdLayout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.currentPwd)).setText(current);
        ((EditText) d.findViewById(R.id.newPwd)).setText(fresh);
        ((EditText) d.findViewById(R.id.newConfirmPwd)).setText(confirm);
        d.findViewById(R.id.pwdSaveBt).performClick();
    }

    @Test
    public void guestSettingsOfferLoginAndOpenTheirPages() {
        // Intro runs first so the preferences it writes exist before the settings screen reads
        // them.
        Robolectric.buildActivity(Intro.class).setup();
        ConfigActivity a = open();
        assertEquals(a.getString(R.string.config_loginTitle), ((TextView) a.findViewById(R.id.config_loginText)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.config_chgpwdLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.config_deleteLayout).getVisibility());
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) a.findViewById(R.id.versionView)).getText().toString());

        assertEquals("공지/이벤트", click(a, R.id.config_notiLayout).getStringExtra("title"));

        Intent mail = click(a, R.id.config_opinionLayout);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@appmaker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body carries the version name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(BuildConfig.VERSION_NAME));
        Intent news = click(a, R.id.config_newsLayout);
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals("http://www.newsportal.example", news.getDataString());

        assertEquals(LoginActivity.class.getName(), click(a, R.id.config_loginLayout).getComponent().getClassName());
        // Choosing login opens LoginActivity and finishes the settings screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void memberChangesPasswordLogsOutAndDeletesTheAccount() throws Exception {
        signUp("me@example.com", "나", "secret1");
        ConfigActivity a = open();
        // A signed-up member sees the logout label and the password row.
        assertEquals(a.getString(R.string.config_logoutTitle), ((TextView) a.findViewById(R.id.config_loginText)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.config_chgpwdLayout).getVisibility());
        changePassword(a, "secret1", "secret2", "secret2");
        assertEquals("비밀번호가 변경되었습니다.", pressOk());

        // For a member the login row logs out: it sets the login flag to "N" and then shows the
        // done alert.
        a.findViewById(R.id.config_loginLayout).performClick();
        assertEquals("N", AppPreferences.getLogin());
        assertEquals(a.getString(R.string.config_logoutDone), pressOk());
        assertTrue(a.isFinishing());

        // the new password logs in through the app
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.Login_id, "me@example.com");
        type(login, R.id.Login_pw, "secret2");
        login.findViewById(R.id.Login_loginBt).performClick();
        // Login completes asynchronously, so the test polls until the activity finishes.
        waitFor(login::isFinishing);

        ConfigActivity b = open();
        b.findViewById(R.id.config_deleteLayout).performClick();
        // Deleting asks for confirmation first; the second alert reports completion.
        assertEquals(b.getString(R.string.config_memberdelete_confirm), pressOk());
        assertEquals(b.getString(R.string.config_memberdelete_complete), pressOk());
        assertTrue(b.isFinishing());
        // The screen returns RESULT_OK and clears the login flag, customer number and member id.
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals("N", AppPreferences.getLogin());
        assertEquals("", AppPreferences.getCustomerNumber());
        assertEquals("", AppPreferences.getMemberId());
        assertEquals("M203", loginAnswer("me@example.com", "secret2").getString("resCd"));
    }

    @Test
    public void passwordDialogChecksItsFieldsAndShowsTheServerRefusal() {
        signUp("me@example.com", "나", "secret1");
        ConfigActivity a = open();
        // The checks run in this order: an empty current password, where a single space counts as
        // empty; a new password that differs from its confirmation; and a new password that is too
        // short, where the 5-character "12345" is refused but the 7-character "secret2" passes.
        changePassword(a, " ", "secret2", "secret2");
        assertEquals(a.getString(R.string.config_emptyMsg), pressOk());
        changePassword(a, "secret1", "secret2", "secret3");
        assertEquals(a.getString(R.string.config_notCorrectMsg), pressOk());
        changePassword(a, "secret1", "12345", "12345");
        assertEquals(a.getString(R.string.config_lengthCheckMsg), pressOk());
        // Only this case passes every local check, so the message shown is the server's refusal.
        changePassword(a, "wrong1", "secret2", "secret2");
        assertEquals("현재 비밀번호가 일치하지 않습니다.", pressOk());
    }
}
