/*
 * Runnable that StatsCacheManager posts to its worker thread; it reads one entry from the owner's
 * cache and passes it to the optional listener, flagged true only when the entry is non-null.
 */
package unnamed;

import com.umeng.socialize.net.stats.cache.UMCacheListener;

class ReadTask implements Runnable {
    final StatsCacheManager owner;
    final UMCacheListener listener;
    ReadTask(StatsCacheManager owner, UMCacheListener listener) {
        this.owner = owner;
        this.listener = listener;
    }
    @Override
    public void run() {
        Logger2.log(StatsCacheManager.tag, "read:" + Thread.currentThread().getId());
        StatsCache.CacheEntry entry = owner.cache.read();
        if (listener != null) {
            listener.a(entry != null, entry);
        }
    }
}
