/*
 * Application subclass that keeps the application context in a static field during onCreate, so
 * code without a Context can fetch it.
 */
package com.rallavik.app.train;

import android.app.Application;

public class TrainModuleApplication extends Application {
    private static Application instance;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = (Application) getApplicationContext();
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Application getInstance() {
        return instance;
    }
}
