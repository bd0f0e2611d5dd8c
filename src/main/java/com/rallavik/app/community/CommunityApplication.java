/*
 * Stores the application context in a static field during onCreate so other code can reach it
 * through getInstance without a Context.
 */
package com.rallavik.app.community;

import android.app.Application;

public class CommunityApplication extends Application {
    private static Application sInstance;


    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = (Application) getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Application getInstance() {
        return sInstance;
    }
}
