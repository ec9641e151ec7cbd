// Stand-in for the Facebook SDK's login manager (a sign-in service that is not served here): the stand-in keeps no
// sign-in between clicks of LoginButton (each click signs in anew), so logging out has nothing to close.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
