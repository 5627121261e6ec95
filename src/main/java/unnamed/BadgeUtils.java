/*
 * Thin static wrappers over ShortcutBadger for the launcher icon's count badge.
 */
package unnamed;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 桌面角标工具, over ShortcutBadger
 */
public class BadgeUtils {

    public static boolean isBadgeSupported(Context context) {
        return ShortcutBadger.isBadgeCounterSupported(context);
    }

    public static boolean setBadgeCount(Context context, int count) {
        // Returns ShortcutBadger's answer, which is false where the launcher has no badge support.
        return ShortcutBadger.applyCount(context, count);
    }

    /**
     * Only checks for null.
     */
    public static boolean isValid(Object obj) {
        return obj != null;
    }
}
