// Stand-in for the Facebook SDK's login button (a sign-in service that is not served here): a click signs in the
// account of com.facebook.StandInSettings and answers the registered callback on the main looper.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInSettings;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            LoginResult result = new LoginResult(new AccessToken(StandInSettings.ID));
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
        });
    }

    // the stand-in's account grants every permission asked
    public void setPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
