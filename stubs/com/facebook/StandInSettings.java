// Stand-in for the Facebook SDK's settings (a sign-in service that is not served here): the one account it signs in.
package com.facebook;

public final class StandInSettings {
    public static final String ID = "100200300400500";
    public static final String NAME = "페이스북회원";
    public static final String EMAIL = "facebook.member@example.com";
    public static final String PHOTO_FILE = "facebook.png";

    private StandInSettings() {
    }

    // the app's server stand-in serves the photo under img/, at the address HttpConnection uses
    public static String photoUrl() {
        return System.getProperty("tvfood.server", "http://localhost:8818/") + "img/" + PHOTO_FILE;
    }
}
