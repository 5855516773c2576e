/*
 * Every method opens the named private preferences file through prefs and either reads one key
 * with a fallback or writes one key in a single edit committed with apply. A get right after a put
 * in the same process already sees the new value, because apply updates the in-memory copy before
 * the disk write. The Int, IntValue, String and get variants are aliases over the same keys, so a
 * value written through one is read by all.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in private SharedPreferences; the first String after the context
 * names the preferences file (e.g. "Tag"), the second the key. Writes are applied asynchronously.
 */
public abstract class PreferenceUtil {

    /**
     * Looked up on every call rather than stored; for the same name the platform hands back one
     * shared in-process instance, so edits made here are seen by every other reader of that file.
     */
    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        prefs(context, name).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent; a key stored with another type makes the platform
     * getter throw ClassCastException rather than fall back.
     */
    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return prefs(context, name).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return prefs(context, name).getInt(key, defValue);
    }

    /**
     * 0 when nothing is stored.
     */
    public static int getInt(Context context, String name, String key) {
        return getInt(context, name, key, 0);
    }

    public static void putIntValue(Context context, String name, String key, int value) {
        putInt(context, name, key, value);
    }

    /**
     * Same as getInt with a default of 0, so an absent key and a stored 0 cannot be told apart.
     */
    public static int getIntValue(Context context, String name, String key) {
        return getInt(context, name, key, 0);
    }

    public static void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    /**
     * Null when nothing is stored.
     */
    public static String getString(Context context, String name, String key) {
        return prefs(context, name).getString(key, null);
    }

    public static String get(Context context, String name, String key) {
        return getString(context, name, key);
    }

    /**
     * Removing an absent key leaves the file unchanged; afterwards getString gives null and the
     * int getters give their default.
     */
    public static void remove(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).apply();
    }
}
