package com.drararia.custom_library.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "drararia";

    public static void i(String msg) {
        Log.i(TAG, "" + msg);
    }

    public static void i(String msg, Throwable tr) {
        Log.i(TAG, "" + msg, tr);
    }

    public static void e(String msg) {
        Log.e(TAG, "" + msg);
    }
}
