/*
 * Tests RegistActivity's sign-up: a complete registration with a profile photo, and the refusal
 * shown for each broken field. Intro is set up first, the same start signUp uses, before the form
 * is touched. The refusal test reuses one activity for a table of cases, each refilling every
 * field and box through fill and reading the alert with pressOk.
 */
package com.renrilia.android.tvfood.login;

import android.app.Activity;
import android.content.Intent;

import com.renrilia.android.tvfood.Intro;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistTest extends MemberSteps {

    @Test
    public void registrationWithAPhotoLogsTheMemberIn() throws Exception {
        Robolectric.buildActivity(Intro.class).setup();
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // The second agreement's view button opens the privacy terms in WebViewActivity, titled
        // from config_privacyTitle.
        a.findViewById(R.id.agree_checkView2Bt).performClick();
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(a.getString(R.string.config_privacyTitle), terms.getStringExtra("title"));

        pickPhoto(a, a.findViewById(R.id.profileEdit));
        // Waits for any progress dialog after the pick to close before the form is filled.
        settle();
        fill(a, 3, "new@example.com", "새내기", "19900101", "secret1", "secret1");
        a.findViewById(R.id.saveBt).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Y", AppPreferences.getLogin());
        assertEquals("new@example.com", AppPreferences.getMemberId());
        assertEquals("새내기", AppPreferences.getNickName());
        assertEquals("email", AppPreferences.getMemberGubun());
        JSONObject member = loginAnswer("new@example.com", "secret1").getJSONObject("result");
        assertEquals(AppPreferences.getCustomerNumber(), member.getString("custNo"));
        assertEquals(AppPreferences.getProfileImage(), member.getString("custImgUrl"));
        assertTrue(member.getString("custImgUrl").startsWith(server.address() + "upload/"));
        // The birthday reaches the server exactly as typed, eight digits.
        assertEquals("19900101", member.getString("birthDt"));
    }

    @Test
    public void registrationChecksItsFieldsAndShowsTheServerRefusal() {
        signUp("taken@example.com", "선객", "secret1");
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // Each row holds agreed boxes, id, nickname, birthday, password, confirmation and expected
        // message, and breaks one rule: 2 of 3 agreed, an address without a domain suffix, a blank
        // nickname, 30 February, an empty or 5-character password, or a mismatch. The last row is
        // valid but reuses the signed-up id, so the server refuses it.
        Object[][] cases = {
                {2, "taken@example.com", "나", "19900101", "secret1", "secret1", R.string.regist_mustAgreeText},
                {3, "taken@example", "나", "19900101", "secret1", "secret1", R.string.regist_wrongEmailMsg},
                {3, "taken@example.com", " ", "19900101", "secret1", "secret1", R.string.regist_emptyNickname},
                {3, "taken@example.com", "나", "20190230", "secret1", "secret1", R.string.regist_wrongBirthDayMsg},
                {3, "taken@example.com", "나", "19900101", "", "", R.string.regist_emptyPasswordMsg},
                {3, "taken@example.com", "나", "19900101", "12345", "12345", R.string.config_lengthCheckMsg},
                {3, "taken@example.com", "나", "19900101", "secret1", "secret2", R.string.config_notCorrectMsg},
                {3, "taken@example.com", "나", "19900101", "secret1", "secret1", "이미 가입된 아이디입니다."},
        };
        for (Object[] c : cases) {
            fill(a, (Integer) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4], (String) c[5]);
            a.findViewById(R.id.saveBt).performClick();
            // A resource id is resolved to its text, while a plain string is the server's own
            // message.
            assertEquals(c[6] instanceof Integer ? a.getString((Integer) c[6]) : c[6], pressOk());
        }
        // No case may finish the activity.
        assertFalse(a.isFinishing());
    }
}
