/*
 * Closes the activity only when back is pressed twice within two seconds, showing a toast after
 * the first press.
 */
package com.renrilia.android.tvfood.common;

import android.app.Activity;
import android.widget.Toast;

import com.renrilia.android.tvfood.R;

public class BackPressCloseHandler {
    private long backKeyPressedTime = 0;
    private Toast toast;
    private Activity activity;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        // Because the time starts at 0, the first press always shows the toast; for example,
        // presses at 10000 and 11500 ms finish the activity.
        if(System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
        } else if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            activity.finish();
            toast.cancel();
        }
    }

    public void showGuide() {
        toast = Toast.makeText(activity, R.string.comm_backKeyFinish, Toast.LENGTH_SHORT);
        toast.show();
    }
}
