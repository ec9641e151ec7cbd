// Stand-in for the mojise ad SDK's app check (an ad service that is not served here): only notes the check in the log.
package com.mojise.sdk.api;

import android.content.Context;
import android.util.Log;

public class CapplicationAPI {
    public static void checkCleanAppInfo(Context context) {
        Log.d("CappSDK", "app checked: " + context.getPackageName());
    }
}
