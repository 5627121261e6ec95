package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The APK version, and whether this start is the first one of a newly installed APK version.
 */
public class VersionUtil {
    private static final String KEY_SHELL_VERSION = "keyShellVersion";

    public static int getApkVersion(Context context) {
        return AppVersionUtil.getVersionCode(context);
    }

    /**
     * True when the stored version differs from the running one, or none is stored yet.
     */
    public static boolean isFirstStartAfterUpdate(Context context) {
        return preferences(context).getInt(KEY_SHELL_VERSION, -1) != getApkVersion(context);
    }

    public static void saveCurrentVersion(Context context) {
        preferences(context).edit().putInt(KEY_SHELL_VERSION, getApkVersion(context)).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("KYMH", Context.MODE_PRIVATE);
    }
}
