/*
 * Reads and writes int and boolean values in one private SharedPreferences file named "whsdk_sp".
 * With a null context, each write does nothing and each read returns the caller's default.
 */
package com.rentario.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    private static SharedPreferences getPrefs(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("whsdk_sp", Context.MODE_PRIVATE);
    }

    //Sets int type value
    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            commitEditor(editor);
        }
    }

    public static int getInt(Context context, String key, int defaultValue) {
        int ret = defaultValue;
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            // The default covers only a missing key; a key stored with another type throws
            // ClassCastException.
            ret = prefs.getInt(key, defaultValue);
        }
        return ret;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            commitEditor(editor);
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        boolean ret = defaultValue;
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            ret = prefs.getBoolean(key, defaultValue);
        }
        return ret;
    }

    private static void commitEditor(SharedPreferences.Editor editor) {
        // commit writes synchronously and blocks the calling thread until the write finishes. Its
        // success flag is ignored.
        editor.commit();
    }

}
