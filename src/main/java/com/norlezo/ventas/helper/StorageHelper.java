/*
 * A process-wide singleton that stores strings, longs and booleans in the private "av_storage"
 * SharedPreferences file. init must run before any read or write, because the preferences object
 * stays null until then and every accessor would throw. Each write and remove uses commit(), which
 * writes to disk before returning, and all three skip null or blank keys without error; reads do
 * not check the key.
 */
package com.norlezo.ventas.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Clase helper para guardar datos sencillos en SharedPreferences.
 */
public class StorageHelper {

    private Context ctx;

    private SharedPreferences sharedPreferences;
    /** Name of the shared preferences file. */
    private static final String SHARED_PREFERENCES = "av_storage";

    private static StorageHelper instance;

    /**
     * Synchronized, so two threads calling it at the same moment cannot create two instances.
     */
    public static synchronized StorageHelper getInstance() {
        if (instance == null) {
            instance = new StorageHelper();
        }
        return instance;
    }

    /**
     * Only the first call opens the preferences file; later calls just replace the stored context.
     */
    public void init(Context ctx) {
        this.ctx = ctx;
        if (sharedPreferences == null)
            sharedPreferences = ctx.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return ctx;
    }

    /**
     * Returns "" when the key is missing, so a missing key and a stored empty string look the
     * same.
     */
    public String getPreferences(String key) {
        return sharedPreferences.getString(key, "");
    }

    public String getPreferences(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void putPreferences(String key, String value) {
        // A null key or one made only of whitespace, such as "  ", is ignored without error.
        if (key != null && key.trim().length() > 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public long getLongPreferences(String key) {
        // Missing keys read as 0, as they also do in getIntPreferences.
        return sharedPreferences.getLong(key, 0);
    }

    public int getIntPreferences(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void putLongPreferences(String key, long value) {
        if (key != null && key.trim().length() > 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public void remove(String key) {
        if (key != null && key.trim().length() > 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public boolean getBoolPreferences(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Same lookup as getBoolPreferences, but a missing key reads as true instead of false.
     */
    public boolean getBoolPreferencesDefaultTrue(String key) {
        return sharedPreferences.getBoolean(key, true);
    }

    public void putBoolPreferences(String key, boolean value) {
        if (key != null && key.trim().length() > 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Stores the key as its own value, so after addMark("x") getPreferences("x") returns "x",
     * while an unmarked key returns "".
     */
    public void addMark(String key) {
        putPreferences(key, key);
    }
}
