/*
 * Wraps one private SharedPreferences file in a lazily created singleton, rebuilt whenever
 * Utils.getContext() returns a different context object. Writes go through apply(), so they return
 * before the data reaches disk, and reads fall back to a fixed default.
 */
package art.quanse.yincai.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (identity, user_id, orgId, usetname, ...) in one named preferences file.
 */
public class SPUtils {

    private static final String NAME = "yincai";
    private static SPUtils instance;
    private final Context context;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils share() {
        Context context = Utils.getContext();
        // The context is compared by reference, so any new context object from Utils replaces the
        // cached instance.
        if (instance == null || instance.context != context) {
            instance = new SPUtils(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        // A missing key returns the default rather than null, so callers cannot tell it apart from
        // a stored default value; getLong behaves the same way with 0.
        return sp.getString(key, "");
    }

    public long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
