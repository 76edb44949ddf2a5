/*
 * Static helpers that read and write int and boolean values in one shared-preferences file, opened
 * by name in multi-process mode on each call. Writes use apply, so they return at once and are
 * saved to disk in the background; a read in the same process right after a put already sees the
 * new value.
 */
package com.bd.top.apps.internet.speed.meter.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    /**
     * All four methods share one key space, so writing an int and a boolean under the same key
     * overwrites one with the other. Reading a key with the wrong getter then throws
     * ClassCastException.
     */
    public static void putInt(Context context, String pref_key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("speed_meter_prefer_data", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(pref_key, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String pref_key, boolean value) {
    	SharedPreferences preferences = context.getSharedPreferences("speed_meter_prefer_data", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(pref_key, value);
        editor.apply();
    }

    /**
     * Returns default_value only when the key is absent.
     */
    public static int getInt(Context context, String pref_key, int default_value) {
    	SharedPreferences preferences = context.getSharedPreferences("speed_meter_prefer_data", Context.MODE_MULTI_PROCESS);
        return preferences.getInt(pref_key, default_value);
    }

    public static boolean getBoolean(Context context, String pref_key, boolean default_value) {
    	SharedPreferences preferences = context.getSharedPreferences("speed_meter_prefer_data", Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(pref_key, default_value);
    }

}
