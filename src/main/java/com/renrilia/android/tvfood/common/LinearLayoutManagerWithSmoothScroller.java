/*
 * Only passes its arguments to LinearLayoutManager and adds no behavior, so lists laid out with it
 * act exactly like the parent class.
 */
package com.renrilia.android.tvfood.common;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The LinearLayoutManager of the app's lists.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
