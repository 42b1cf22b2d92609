package com.pelnenix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app-level database password in the app's shared preferences, so that it outlives the
 * process. The application hands in its context when it starts.
 */
public class DbUtility {
    private static final String PREFERENCES_NAME = "database";
    private static final String APP_LEVEL_PASSWORD_KEY = "app_level_database_password";

    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        // Holds the application context rather than the caller's, so this static field keeps no
        // activity alive.
        applicationContext = context.getApplicationContext();
    }

    public static String getAppLevelDatabasePassword() {
        // Null until a password has been stored. Calls made before setApplicationContext throw.
        return getPreferences().getString(APP_LEVEL_PASSWORD_KEY, null);
    }

    public static void setAppLevelDatabasePassword(String password) {
        // commit() writes synchronously, so the password is on disk when this returns.
        getPreferences().edit().putString(APP_LEVEL_PASSWORD_KEY, password).commit();
    }

    private static SharedPreferences getPreferences() {
        return applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
