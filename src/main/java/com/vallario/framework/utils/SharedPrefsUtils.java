/*
 * Reads and writes single String or long values in a named private preferences file, opening the
 * file on each call.
 */
package com.vallario.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {

    private static SharedPreferences getPrefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String fileName, String key, String defValue) {
        return getPrefs(context, fileName).getString(key, defValue);
    }

    /**
     * getLong throws ClassCastException if the key holds a value of another type, for example one
     * written by the String overload of putValue.
     */
    public static long getValue(Context context, String fileName, String key, long defValue) {
        return getPrefs(context, fileName).getLong(key, defValue);
    }

    public static void putValue(Context context, String fileName, String key, String value) {
        // commit writes synchronously on the calling thread, so the value is stored before this
        // method returns.
        getPrefs(context, fileName).edit().putString(key, value).commit();
    }

    public static void putValue(Context context, String fileName, String key, long value) {
        getPrefs(context, fileName).edit().putLong(key, value).commit();
    }
}
