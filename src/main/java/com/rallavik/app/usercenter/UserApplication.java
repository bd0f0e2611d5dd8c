/*
 * Application subclass that keeps its application context in a static field and initializes
 * LitePal with it at startup.
 */
package com.rallavik.app.usercenter;

import android.app.Application;

import org.litepal.LitePal;

public class UserApplication extends Application {
    private static Application instance;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = (Application) getApplicationContext();
        LitePal.initialize(this);
    }

    /**
     * Null until onCreate has run.
     */
    public static Application getInstance() {
        return instance;
    }
}
