package unnamed;

import android.os.Handler;

/**
 * badger building tool
 * 
 */
public class BadgeUpdater {
    private static final String TAG = "Badger";

    private static Handler handler;
    
    /**
     * to update badger count on desktop
     * 
     * @param count
     */
    public static void setBadgeCount(int count) {
        // The handler is created lazily on the first call. It runs on a dedicated "HT-Badger"
        // thread.
        if (handler == null) {
            handler = HandlerThreadManager.getInstance().getHandler(TAG);
        }
        // Debounce: pending updates are dropped, so only the last count within 200 ms is applied.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new BadgeUpdateTask(count), 200);
    }

}
