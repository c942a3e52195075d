package com.drararia.analytics.utils;

import android.util.Log;

public class LogUtil {

    public static void logI(String tag, String msg) {
        Log.i(tag, "" + msg);
    }
}
