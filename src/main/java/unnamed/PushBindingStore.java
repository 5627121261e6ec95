package unnamed;

import android.content.Context;

/**
 * Keeps whether this device is bound to the push service.
 */
public class PushBindingStore {
    private static final String PREFS = "push_binding";
    private static final String KEY_BOUND = "bound";

    public static void setBound(Context context, boolean bound) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_BOUND, bound).apply();
    }
}
