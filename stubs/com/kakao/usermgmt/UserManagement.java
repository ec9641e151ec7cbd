// Stand-in for the Kakao SDK's user management (a sign-in service that is not served here): answers the
// signed-in account from StandInSettings and logs out, on the main looper.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.StandInSettings;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.UserAccount;

import java.util.List;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    /**
     * The keys are ignored and every field is answered, whereas the Kakao SDK returns only the
     * properties named in keys.
     */
    public void me(List<String> keys, MeV2ResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!Session.getCurrentSession().isOpened()) {
                callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
                return;
            }
            String photoUrl = StandInSettings.photoUrl();
            callback.onSuccess(new MeV2Response(StandInSettings.ID, StandInSettings.NICKNAME, photoUrl, photoUrl,
                    new UserAccount(StandInSettings.EMAIL)));
        });
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        new Handler(Looper.getMainLooper()).post(callback::onCompleteLogout);
    }
}
