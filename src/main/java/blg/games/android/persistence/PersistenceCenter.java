/*
 * Keeps small typed values (string, int, long, float) in one private app preferences file. Every
 * getter and setter goes through getTargetSharedPreference, which opens that file on the first
 * call and caches it in a static field. Later calls reuse the cache, so their Context only has to
 * be non-null. Getters return a fixed per-type default when the input is invalid or the key is
 * absent. Setters report whether the write was queued.
 */
package blg.games.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PersistenceCenter {
    /**
     * Returned by getString when the key is absent. Because it is an ordinary string, a stored
     * "empty" cannot be told apart from a missing key.
     */
    public static final String DEFAULT_STRING_V = "empty";
    /**
     * Likewise, a stored -1 reads the same as a missing long or int key.
     */
    public static final long DEFAULT_LONG_V = -1;
    public static final int DEFAULT_INT_V = -1;
    public static final float DEFAULT_FLOAT_V = 0;

    private static final String kDefaultShareKey = "tcsc_default_data";

    /**
     * Filled on the first access and reused for the life of the process. Any later Context passed
     * in is ignored apart from its null check.
     */
    private static SharedPreferences curSharedPreferences = null;


    public static String getString(Context context, String key) {
        // Invalid input yields null, while a missing key yields DEFAULT_STRING_V, so callers see
        // two different "no value" results.
        String re = null;
        if (context == null || TextUtils.isEmpty(key)) {
            return re;
        }

        SharedPreferences tmpSharedPreferences = getTargetSharedPreference(context);
        if (tmpSharedPreferences != null) {
            re = tmpSharedPreferences.getString(key, DEFAULT_STRING_V);
        }

        return re;
    }

    public static long getLong(Context context, String key) {
        long re = DEFAULT_LONG_V;
        if (context == null || TextUtils.isEmpty(key)) {
            return re;
        }

        SharedPreferences tmpSharedPreferences = getTargetSharedPreference(context);
        if (tmpSharedPreferences != null) {
            re = tmpSharedPreferences.getLong(key, DEFAULT_LONG_V);
        }

        return re;
    }

    public static int getInt(Context context, String key) {
        int re = DEFAULT_INT_V;
        if (context == null || TextUtils.isEmpty(key)) {
            return re;
        }

        SharedPreferences tmpSharedPreferences = getTargetSharedPreference(context);
        if (tmpSharedPreferences != null) {
            re = tmpSharedPreferences.getInt(key, DEFAULT_INT_V);
        }

        return re;
    }

    public static float getFloat(Context context, String key) {
        float re = DEFAULT_FLOAT_V;
        if (context == null || TextUtils.isEmpty(key)) {
            return re;
        }

        SharedPreferences tmpSharedPreferences = getTargetSharedPreference(context);
        if (tmpSharedPreferences != null) {
            re = tmpSharedPreferences.getFloat(key, DEFAULT_FLOAT_V);
        }

        return re;
    }

    public static boolean setString(Context context, String key, String value) {
        boolean re = false;
        // An empty or null value is refused with false rather than stored, so a string can't be
        // blanked through this method.
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return re;
        }
        SharedPreferences tmpSharedPreferences = getTargetSharedPreference(context);
        if (tmpSharedPreferences == null) {
            return re;
        }

        SharedPreferences.Editor editor = tmpSharedPreferences.edit();
        if (editor != null) {
            editor.putString(key,value);
            // apply() updates the in-memory map at once and writes to disk asynchronously, so true
            // means queued, not yet persisted.
            editor.apply();
            return true;
        }

        return re;
    }
    public static boolean setInt(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key))
            return false;
        SharedPreferences tmpSharedPreferences = getTargetSharedPreference(context);
        if (tmpSharedPreferences == null)
            return false;
        SharedPreferences.Editor editor = tmpSharedPreferences.edit();
        if (editor != null) {
            editor.putInt(key, value);
            editor.apply();
            return true;
        }
        return false;
    }
    public static boolean setFloat(Context context, String key, float value) {
        if (context == null || TextUtils.isEmpty(key))
            return false;
        SharedPreferences shared= getTargetSharedPreference(context);
        if (shared == null)
            return false;
        SharedPreferences.Editor editor = shared.edit();
        if (editor != null) {
            editor.putFloat(key, value);
            editor.apply();
            return true;
        }
        return false;
    }
    public static boolean setLong(Context context, String key, long value) {
        if (context == null || TextUtils.isEmpty(key))
            return false;
        SharedPreferences shared = getTargetSharedPreference(context);
        if (shared == null)
            return false;
        SharedPreferences.Editor editor = shared.edit();
        if (editor != null) {
            editor.putLong(key, value);
            editor.apply();
            return true;
        }
        return false;
    }

    private static SharedPreferences getTargetSharedPreference(Context context) {
        // The first caller's Context decides which instance is cached.
        if (curSharedPreferences == null) {
            curSharedPreferences = context.getSharedPreferences(kDefaultShareKey, Context.MODE_PRIVATE);
        }

        return curSharedPreferences;
    }
}
