// Stand-in for the Kakao SDK's settings (a sign-in and sharing service that is not served here): the app key and the one account it signs in.
package com.kakao;

public final class StandInSettings {
    public static final String APP_KEY = "tvfood"; // the app link scheme is "kakao" + APP_KEY
    public static final long ID = 1234567890L;
    public static final String NICKNAME = "카카오회원";
    public static final String EMAIL = "kakao.member@example.com";
    public static final String PHOTO_FILE = "kakao.png";

    private StandInSettings() {
    }

    // the app's server stand-in serves the photo under img/, at the address HttpConnection uses
    public static String photoUrl() {
        return System.getProperty("tvfood.server", "http://localhost:8818/") + "img/" + PHOTO_FILE;
    }
}
