/*
 * put picks the SharedPreferences writer from the value's runtime type, and get picks the reader
 * from the default's runtime type, so a key has to be read with a default of the same type it was
 * written with. For example, put(ctx, "coin_balance", 100) stores an int, and get(ctx,
 * "coin_balance", 0) returns Integer 100.
 */
package utilkit.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one file. Values keep their type: get returns what put stored, or the
 * default, whose type picks the reader.
 */
public class SpUtils {
    private static final String FILE_NAME = "banana_prefs";

    /**
     * Every call goes through the application context with the same file name, so all callers
     * share one preferences file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Anything else is stored as String.valueOf text, so null becomes "null" and a Double
            // 2.5 becomes "2.5".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        // Reading an int key with a Long default throws ClassCastException inside
        // SharedPreferences.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default also ends here, and it returns null when the key is missing.
        return sp.getString(key, (String) defaultValue);
    }
}
