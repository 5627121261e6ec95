/*
 * Runnable that StatsCacheManager posts to its worker thread; it writes the given string to the
 * owner's cache and calls the optional listener with the boolean result and no entry.
 */
package unnamed;

import com.umeng.socialize.net.stats.cache.UMCacheListener;

class SaveTask implements Runnable {
    final StatsCacheManager owner;
    final String data;
    final UMCacheListener listener;

    SaveTask(StatsCacheManager owner, String data, UMCacheListener listener) {
        this.owner = owner;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger2.log(StatsCacheManager.tag, "save:" + Thread.currentThread().getId());
        boolean success = owner.cache.save(data);
        if (listener != null) {
            listener.a(success, null);
        }
    }
}
