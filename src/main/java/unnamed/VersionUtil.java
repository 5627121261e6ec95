package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.galralix.jkly.model.Constants;

/**
 * The APK version, and whether this start is the first one of a newly installed APK version.
 */
public class VersionUtil {
    public static int getApkVersion(Context context) {
        return AppVersionUtil.getVersionCode(context);
    }

    /**
     * True when the stored version differs from the running one, or none is stored yet.
     */
    public static boolean isFirstStartAfterUpdate(Context context) {
        // -1 is returned when nothing is stored, so a first install also counts as a first start
        // after an update.
        return preferences(context).getInt(Constants.KEY_SP_SHELL_VERSION, -1) != getApkVersion(context);
    }

    public static void saveCurrentVersion(Context context) {
        // commit() writes synchronously, so the version is stored when this returns.
        preferences(context).edit().putInt(Constants.KEY_SP_SHELL_VERSION, getApkVersion(context)).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Constants.KEY_SP_DB_NAME, Context.MODE_PRIVATE);
    }
}
