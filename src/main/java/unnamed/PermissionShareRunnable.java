package unnamed;

import com.elvadex.plugin.umengsocial.UmengSocialPlugin;

/**
 * Shares the web page of the kept args once the permissions are granted.
 */
public class PermissionShareRunnable implements Runnable {
    final UmengSocialPlugin plugin;

    public PermissionShareRunnable(UmengSocialPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.shareWebUrl(plugin.media, plugin.mArgs);
    }
}
