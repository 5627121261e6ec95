/*
 * Runnable that StatsCacheManager posts to its worker thread; it deletes the entry with the given
 * uuid from the owner's cache, then calls the optional listener with the boolean result and a null
 * entry.
 */
package unnamed;

import com.umeng.socialize.net.stats.cache.UMCacheListener;

class DeleteTask implements Runnable {
    final StatsCacheManager owner;
    final String uuid;
    final UMCacheListener listener;

    DeleteTask(StatsCacheManager owner, String uuid, UMCacheListener listener) {
        this.owner = owner;
        this.uuid = uuid;
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger2.log(StatsCacheManager.tag, "delete:" + Thread.currentThread().getId());
        boolean success = owner.cache.delete(uuid);
        // A null listener means the outcome of the delete is not reported.
        if (listener != null) {
            listener.a(success, null);
        }
    }
}
