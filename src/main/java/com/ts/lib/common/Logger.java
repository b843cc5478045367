/*
 * Writes debug messages through android.util.Log under one fixed tag.
 */
package com.ts.lib.common;

import android.util.Log;

/**
 * @描述:
 * 日志输出，统一使用一个TAG。
 */
public final class Logger {

    private static final String TAG = "Logger";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

}
