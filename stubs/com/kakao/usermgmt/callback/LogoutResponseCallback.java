// Stand-in for the Kakao SDK's logout callback (a sign-in service that is not served here).
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
