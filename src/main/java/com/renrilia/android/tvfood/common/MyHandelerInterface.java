/*
 * Callback that MyHandler forwards each received Message to.
 */
package com.renrilia.android.tvfood.common;

import android.os.Message;

public interface MyHandelerInterface {
    void handleMessage(Message message);
}
