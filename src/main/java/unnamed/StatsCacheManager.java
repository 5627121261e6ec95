/*
 * Singleton that runs save, read and delete on the stats cache through one background
 * HandlerThread, so the SaveTask, ReadTask and DeleteTask it posts run one at a time in posting
 * order. The cache lives in a fixed path built from the app's package name; if no context or
 * package name is available, cache stays null and each public operation does nothing and never
 * calls its listener.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.umeng.socialize.net.stats.cache.UMCacheListener;

import java.io.File;

public class StatsCacheManager {
    static String tag = StatsCacheManager.class.getSimpleName();
    /*
     * 使用单线程处理
     */
    private HandlerThread workerThread = new HandlerThread("umengsocial",
            android.os.Process.THREAD_PRIORITY_BACKGROUND);
    private Handler handler;
    StatsCache cache;

    /**
     * The holder class is initialized on the first call, so the constructor runs exactly once,
     * with the JVM's class initialization keeping it thread-safe.
     */
    public static final StatsCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final StatsCacheManager instance = new StatsCacheManager();

        private InstanceHolder() {
        }
    }

    private StatsCacheManager() {
        workerThread.start();
        handler = new Handler(workerThread.getLooper());

        String cachePath = buildCachePath();
        if (!TextUtils.isEmpty(cachePath)) {
            cache = new StatsCache(cachePath);
        }
    }

    public void save(final String data, UMCacheListener listener) {
        if (cache != null) {
            SaveTask task = new SaveTask(StatsCacheManager.this, data, listener);
            handler.post(task);
        }
    }

    public void read(UMCacheListener listener) {
        if (cache != null) {
            handler.post(new ReadTask(StatsCacheManager.this, listener));
        }
    }

    public void delete(final String uuid, final UMCacheListener listener) {
        if (cache != null) {
            handler.post(new DeleteTask(StatsCacheManager.this, uuid, listener));
        }
    }

    private String buildCachePath() {
        String cachePath = null;
        if (AppContext.get() != null) {
            String pkgname = AppContext.get().getPackageName();
            if (!TextUtils.isEmpty(pkgname)) {
                // For a package named a.b on a "/" separator this gives
                // /data/data/a.b/files/umSocialStateLog.
                cachePath = File.separator + "data" + File.separator + "data" + File.separator
                        + pkgname + File.separator + "files" + File.separator + "umSocialStateLog";
            }
        }
        return cachePath;
    }
}
