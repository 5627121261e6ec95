/*
 * Sends one stats request through the shared dispatcher; only when the response is non-null and
 * successful does it remove the cache entry for cacheKey and log it, otherwise the entry is left
 * in place.
 */
package unnamed;

final class DeleteStatsTask implements Runnable {
    final PostStatsRequest statsRequest;
    final String cacheKey;
    DeleteStatsTask(PostStatsRequest statsRequest, String cacheKey) {
        this.statsRequest = statsRequest;
        this.cacheKey = cacheKey;
    }

    @Override
    public void run() {
        StatsResponse response = RequestDispatcher.dispatcher.send(statsRequest);
        if (response != null && response.isSuccess()) {
            // 删除缓存, 目前不使用listener
            StatsCacheManager.getInstance().delete(cacheKey, null);
            Logger2.log("StatsAPIs", "delete stats log" + cacheKey);
        }
    }
}
