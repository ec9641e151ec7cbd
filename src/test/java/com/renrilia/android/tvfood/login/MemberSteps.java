package com.renrilia.android.tvfood.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrilia.android.tvfood.AppTestCase;
import com.renrilia.android.tvfood.Intro;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.util.HttpConnection;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps a member takes through the app, shared by the login, settings and my page tests. */
public abstract class MemberSteps extends AppTestCase {

    /** Registers through RegistActivity (after Intro), which leaves the member logged in. */
    public static void signUp(String id, String nick, String pwd) {
        Robolectric.buildActivity(Intro.class).setup();
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        fill(a, 3, id, nick, "19900101", pwd, pwd);
        a.findViewById(R.id.saveBt).performClick();
        waitFor(a::isFinishing);
    }

    static void fill(Activity a, int agreed, String id, String nick, String birthday, String pwd, String confirm) {
        int[] boxes = {R.id.agree_checkBox1, R.id.agree_checkBox2, R.id.agree_checkBox3};
        for (int i = 0; i < boxes.length; i++) ((CheckBox) a.findViewById(boxes[i])).setChecked(i < agreed);
        type(a, R.id.idEdit, id);
        type(a, R.id.nickNameEdit, nick);
        type(a, R.id.birthdayEdit, birthday);
        type(a, R.id.passwordEdit, pwd);
        type(a, R.id.passwordConfirmEdit, confirm);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the app's alert or confirm box, presses its positive button and returns its message. */
    public static String pressOk() {
        AlertDialog d = alert();
        String message = message(d);
        ok(d);
        return message;
    }

    /** Waits until no progress dialog shows. */
    public static void settle() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    /** Taps the photo button, chooses the gallery in the app's dialog and answers the picker with a real PNG. */
    public static void pickPhoto(Activity a, View photoButton) throws Exception {
        photoButton.performClick();
        android.support.v7.widget.RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 1080, 1000);
        items.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.renrilia.android.tvfood.ACTION_PICK", pick.intent.getAction());
        File photo = new File(a.getCacheDir(), "pick.png");
        try (InputStream in = MemberSteps.class.getResourceAsStream("/stubserver/img/r1.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("single_path", photo.getPath()));
    }

    /** Posts an action through the app's own connection (with the stored member's common values). */
    public static JSONObject post(String action, String... keyValues) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        return new JSONObject(HttpConnection.getPostStream(params, action + ".action"));
    }

    /** The server's answer to an e-mail login. */
    public static JSONObject loginAnswer(String id, String pwd) throws Exception {
        return post("cust/TV1040", "id", id, "pwd", pwd, "custGbn", "2");
    }
}
