/*
 * A Handler that forwards each message to a MyHandelerInterface it holds only weakly, so a queued
 * message does not keep the receiver alive. Messages that arrive after the receiver has been
 * collected are dropped.
 */
package com.renrilia.android.tvfood.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MyHandler extends Handler {
    private final WeakReference<MyHandelerInterface> mFragment;

    public MyHandler(MyHandelerInterface fragment) {
        mFragment = new WeakReference<MyHandelerInterface>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        MyHandelerInterface myFrag = mFragment.get();
        if (myFrag != null) {
            myFrag.handleMessage(msg);
        }
    }
}
