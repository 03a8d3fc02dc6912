package com.fenmenix.phoneclassroom.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class L {
    private static final String TAG = "L";

    private L() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
