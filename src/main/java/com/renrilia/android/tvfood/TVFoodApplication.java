package com.renrilia.android.tvfood;

import android.app.Application;

/**
 * The application; mInstance is the context AppPreferences and Utils use.
 */
public class TVFoodApplication extends Application {

    public static TVFoodApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
