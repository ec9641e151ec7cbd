// Stand-in for the Kakao SDK's logger (a sign-in and sharing service that is not served here): writes to android.util.Log.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    public static void e(String message) {
        Log.e("Kakao", message);
    }
}
