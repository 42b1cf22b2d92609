/*
 * Gives DbUtility the application context when the process starts, before any activity is created.
 */
package com.pelnenix.bearing.client;

import android.app.Application;

import com.pelnenix.util.DbUtility;

public class BearingApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DbUtility.setApplicationContext(this);
    }
}
