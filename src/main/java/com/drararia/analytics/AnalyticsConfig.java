package com.drararia.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class AnalyticsConfig {

    /**
     * A report that failed more often than this is dropped.
     */
    public static int retryCount = 3;

    private static final String PREFERENCES_NAME = "drararia_analytics";

    public static String getByPreferences(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static boolean saveByPreferences(Context context, String key, String value) {
        return preferences(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
