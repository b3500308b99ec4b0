/*
 * Writes debug log lines under the "LogUtils" tag only when the static allowD flag is set; the
 * flag defaults to false.
 */
package com.vallario.framework.utils;

import android.util.Log;

/**
 * 日志工具，allowD 为 true 时才输出调试日志
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static boolean allowD;

    public static void d(String msg) {
        if (allowD) {
            Log.d(TAG, msg);
        }
    }
}
