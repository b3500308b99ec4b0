/*
 * Persists alert preferences as static helpers over one private SharedPreferences file: sound on
 * or off, vibrate on or off, and the chosen alert sound's list position. Each setter commits
 * synchronously, so a getter called right after sees the new value. Getters fall back to fixed
 * defaults when nothing is stored.
 */
package com.vallario.plugins.setting;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {
    private static final String FILE_NAME = "BellPrefsFile";
    private static final String SOUND_KEY = "sound";
    private static final String VIBRATE_KEY = "vibrate";
    /**
     * Keys are matched exactly, trailing space included, so changing this string loses previously
     * saved positions.
     */
    private static final String MESSAGE_ALERT_POSITION = "MessageAlertPosition ";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setSound(Context context, boolean sound) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(SOUND_KEY, sound);
        // commit writes on the calling thread before returning, so the value is saved before the
        // plugin answers "OK".
        editor.commit();
    }

    public static boolean getSound(Context context) {
        // Sound defaults to on when never set.
        return getSharedPreferences(context).getBoolean(SOUND_KEY, true);
    }

    public static void setVibrate(Context context, boolean vibrate) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(VIBRATE_KEY, vibrate);
        editor.commit();
    }

    public static boolean getVibrate(Context context) {
        // Vibrate defaults to off when never set.
        return getSharedPreferences(context).getBoolean(VIBRATE_KEY, false);
    }

    public static void setMessageAlertPosition(Context context, int id) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(MESSAGE_ALERT_POSITION, id);
        editor.commit();
    }

    public static int getMessageAlertPosition(Context context) {
        // Defaults to 0, the first entry of the ringtone list.
        return getSharedPreferences(context).getInt(MESSAGE_ALERT_POSITION, 0);
    }
}
