// Stand-in for the Kakao SDK's session (a sign-in service that is not served here): opens at once for the
// stand-in's account (StandInSettings) and tells its callbacks on the main looper.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.network.ErrorResult;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private AccessToken accessToken;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public void open(AuthType authType, Activity activity) {
        accessToken = new AccessToken();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ISessionCallback callback : new ArrayList<>(callbacks)) {
                callback.onSessionOpened();
            }
        });
    }

    // called by UserManagement.requestLogout
    public void close() {
        accessToken = null;
    }

    // the stand-in opens no screen of its own, so no activity result is its
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // the stand-in's account consents to every scope asked
    public void updateScopes(Activity activity, List<String> scopes, AccessTokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isOpened()) {
                callback.onAccessTokenReceived(accessToken);
            } else {
                callback.onAccessTokenFailure(new ErrorResult(-401, "session is closed"));
            }
        });
    }
}
