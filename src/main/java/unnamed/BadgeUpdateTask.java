/*
 * Runnable that clamps the requested count to 0..99 and sets the launcher badge through BadgeUtils
 * only when the app context supports badges, then logs whether the update worked.
 */
package unnamed;

import org.apache.cordova.LOG;

/**
 * Badges Update Task
 * 
 */
final class BadgeUpdateTask implements Runnable {
    final int count;
    
    
    BadgeUpdateTask(int count) {
        this.count = count;
    }

    @Override
    public void run() {
        // limit 0~99
        int badgeCount = count;
        // Example: -3 becomes 0 and 150 becomes 99.
        if (badgeCount < 0) {
            badgeCount = 0;
        } else if (badgeCount > 99) {
            badgeCount = 99;
        }
        // check badge is ok
        if (BadgeUtils.isBadgeSupported(SessionContext.getAppContext())) {
            boolean success = BadgeUtils.setBadgeCount(SessionContext.getAppContext(),badgeCount);
            LOG.i("Badger", "update badger count " + (success ? "success" : "failed"));
        }
    }
}
