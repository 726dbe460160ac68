package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings by key in the file Constants.SP_CONFIG. initPrefs must run
 * first (BasicApp.onCreate). SharedPreferences is safe to use from any thread, and apply() updates
 * the in-memory values at once, so a get right after a put sees the new value.
 */
public class PrefsUtils {

    private static SharedPreferences sPrefs;

    public static void initPrefs(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(Constants.SP_CONFIG, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sPrefs.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sPrefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sPrefs.edit().putLong(key, value).apply();
    }
}
