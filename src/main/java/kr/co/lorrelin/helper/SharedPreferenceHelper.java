/*
 * Reads and writes boolean, int and float settings by key in one private preferences file. Each
 * load returns defValue when the key is absent.
 */
package kr.co.lorrelin.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every setting of the app lives in this one preferences file.
 */
public class SharedPreferenceHelper {
    private static final String PREF_NAME = "etsvoca_pref";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean loadBoolean(Context context, String key, boolean defValue) {
        // getBoolean throws ClassCastException if the key holds a value of another type, and
        // likewise for the int and float loads.
        return getPref(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // commit() writes to disk synchronously on the calling thread and returns whether it
        // succeeded.
        getPref(context).edit().putBoolean(key, value).commit();
    }

    public static int loadInt(Context context, String key, int defValue) {
        return getPref(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).commit();
    }

    public static float loadFloat(Context context, String key, float defValue) {
        return getPref(context).getFloat(key, defValue);
    }

    public static void saveFloat(Context context, String key, float value) {
        getPref(context).edit().putFloat(key, value).commit();
    }
}
