/*
 * Covers LoginActivity's e-mail and social logins against the server, using MemberSteps for
 * sign-up, typing and dialog handling. login launches a fresh activity, types both fields and taps
 * the button, leaving the caller to wait for it to finish or to read its alert. A successful login
 * is checked twice: the member values kept in AppPreferences and the server's own record, read
 * through loginAnswer. socialLogin checks the stored side of a social login and assertRegistered
 * the server side, including the uploaded profile photo.
 */
package com.renrilia.android.tvfood.login;

import android.Manifest;
import android.app.Activity;

import com.renrilia.android.tvfood.Intro;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends MemberSteps {

    private LoginActivity login(String id, String pwd) {
        LoginActivity a = launch(LoginActivity.class, null);
        type(a, R.id.Login_id, id);
        type(a, R.id.Login_pw, pwd);
        a.findViewById(R.id.Login_loginBt).performClick();
        return a;
    }

    @Test
    public void emailLoginStoresTheMemberAndMovesItToThisDevice() throws Exception {
        signUp("eat@example.com", "먹보", "secret1");
        // The customer number from sign-up is kept to show that the later login returns the same
        // member.
        String custNo = AppPreferences.getCustomerNumber();
        // the same member on a new install: empty storage, and Intro makes a new device number
        RuntimeEnvironment.getApplication().getSharedPreferences("com.renrilia.android.tvfood.preference", 0).edit().clear().commit();
        Robolectric.buildActivity(Intro.class).setup();
        String device = AppPreferences.getEquipNo();
        // Before the login the server still holds the earlier device number, so the equality at
        // the end shows the login moved it.
        assertNotEquals(device, loginAnswer("eat@example.com", "secret1").getJSONObject("result").getString("equipNo"));

        LoginActivity a = login("eat@example.com", "secret1");
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Y", AppPreferences.getLogin());
        assertEquals("eat@example.com", AppPreferences.getMemberId());
        assertEquals(custNo, AppPreferences.getCustomerNumber());
        assertEquals("먹보", AppPreferences.getNickName());
        assertEquals("email", AppPreferences.getMemberGubun());
        assertEquals(device, loginAnswer("eat@example.com", "secret1").getJSONObject("result").getString("equipNo"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        signUp("eat@example.com", "먹보", "secret1");
        LoginActivity a = login("", "secret1");
        // Checks run in order: empty id, then empty password, then the server's wrong-password
        // answer, each alert dismissed before the next tap.
        assertEquals(a.getString(R.string.login_empty_email), pressOk());
        type(a, R.id.Login_id, "eat@example.com");
        type(a, R.id.Login_pw, "");
        a.findViewById(R.id.Login_loginBt).performClick();
        assertEquals(a.getString(R.string.login_empty_pw), pressOk());
        type(a, R.id.Login_pw, "secret2");
        a.findViewById(R.id.Login_loginBt).performClick();
        assertEquals("비밀번호가 일치하지 않습니다.", pressOk());
        // A refused login keeps the screen open, so the test finishes it itself.
        assertFalse(a.isFinishing());
        a.finish();
    }

    @Test
    public void kakaoLoginRegistersANewMemberWithItsPhoto() throws Exception {
        socialLogin(R.id.Login_kakao);
        // The member id is the SDK's user ID with .kakao appended; assertRegistered logs in with
        // the bare ID converted to text as the password.
        String id = com.kakao.StandInSettings.ID + ".kakao";
        assertEquals(id, AppPreferences.getMemberId());
        assertEquals(com.kakao.StandInSettings.NICKNAME, AppPreferences.getNickName());
        assertEquals("kakao", AppPreferences.getMemberGubun());
        assertRegistered(id, "" + com.kakao.StandInSettings.ID);
    }

    @Test
    public void facebookLoginRegistersANewMemberWithItsPhoto() throws Exception {
        socialLogin(R.id.Login_facebook);
        // The ID is already text and gets .fb appended, so an ID 42 would mean member id 42.fb
        // with password 42.
        String id = com.facebook.StandInSettings.ID + ".fb";
        assertEquals(id, AppPreferences.getMemberId());
        assertEquals(com.facebook.StandInSettings.NAME, AppPreferences.getNickName());
        assertEquals("facebook", AppPreferences.getMemberGubun());
        assertRegistered(id, com.facebook.StandInSettings.ID);
    }

    @Test
    public void aProfilePhotoThatFailsToLoadStillEndsTheSocialLogin() {
        server.stop(); // the photo, and then the server, are out of reach
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity a = launch(LoginActivity.class, null);
        a.findViewById(R.id.Login_facebook).performClick();
        pressOk(); // the login's error shows instead of an endless progress dialog
        // The failed login leaves the screen open.
        assertFalse(a.isFinishing());
    }

    private void socialLogin(int button) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity a = launch(LoginActivity.class, null);
        a.findViewById(button).performClick();
        // Success means the activity finishing with RESULT_OK; a social login also stores Y for
        // the location-info consent.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Y", AppPreferences.getLogin());
        assertEquals("Y", AppPreferences.getLcInfoUseYn());
    }

    // the server now holds the member, with the profile photo the app uploaded
    private void assertRegistered(String id, String pwd) throws Exception {
        JSONObject member = loginAnswer(id, pwd).getJSONObject("result");
        // The server's customer number and photo URL must match what the app stored, and the URL
        // must point into the server's upload folder.
        assertEquals(AppPreferences.getCustomerNumber(), member.getString("custNo"));
        assertEquals(AppPreferences.getProfileImage(), member.getString("custImgUrl"));
        assertTrue(member.getString("custImgUrl").startsWith(server.address() + "upload/"));
    }
}
