/*
 * Static helpers that read the installed package's version code, version name and app-name string
 * resource, plus a comparison of dotted version strings. Each package lookup catches any
 * exception, logs it under TAG and returns a default instead: 0 for the code, null from
 * getVersionName and "" from getVersionNameOrEmpty. The log tag is the only shared state.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.galralix.jkly.R;

import org.apache.cordova.LOG;

public class AppVersionUtil {
    private static String TAG;

    static {
        TAG = "UpdateConfig";
    }

    /**
     * The dotted parts are compared as integers from the left, a missing part counting as 0, so
     * "1.2.10" is older than "1.3.0" and newer than "1.2.9".
     */
    public static boolean isVersionAtLeast(String installed, String desired) {
        // The result is true when installed is equal to or newer than desired, for example "1.2"
        // against "1.2.0" gives diff 0 and returns true.
        boolean needsUpdate;
        String[] installedParts = installed.split("\\.");
        String[] desiredParts = desired.split("\\.");
        int diff = 0;
        // The loop runs to the longer array's length but stops at the first part that differs, so
        // later parts never matter once one has decided the order.
        for (int i = 0; diff == 0 && i < Math.max(installedParts.length, desiredParts.length); i++) {
            // Integer.parseInt throws NumberFormatException for a part such as "2b" or an empty
            // part from "1..2", and nothing here catches it. Example: "1.2.10" against "1.2.9" is
            // equal at index 0 and index 1, then gives 10 against 9, so diff is 1.
            diff = Integer.compare(i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0,
                    i < desiredParts.length ? Integer.parseInt(desiredParts[i]) : 0);
        }
        if(diff >= 0) {
            needsUpdate = true;
        } else {
            needsUpdate = false;
        }

        return needsUpdate;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Flags 0 request no extra package data, because only the version code is read.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            LOG.e(TAG, "get Version Code failed:", e);
        }
        return versionCode;
    }

    public static String getAppName(Context context) {
        // getText returns a CharSequence, and toString drops any styling the resource carries.
        return context.getResources().getText(R.string.app_name).toString();
    }

    public static String getVersionName(Context context) {
        String mVersionName = null;
        try {
            mVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LOG.e(TAG, "get Version Name failed:", e);
        }
        return mVersionName;
    }

    public static String getVersionNameOrEmpty(Context context) {
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            int versionCode = info.versionCode;
            // A null or empty name comes back as "", so callers never get null here, unlike
            // getVersionName.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            LOG.e(TAG, "getAppVersionName:", e);
        }
        return versionName;
    }
}
