package unnamed;

import com.elvadex.plugin.umengsocial.UmengSocialPlugin;

import org.json.JSONArray;

/**
 * Shares the web page of the given args on the UI thread.
 */
public class ShareRunnable implements Runnable {
    final UmengSocialPlugin plugin;
    final JSONArray args;

    public ShareRunnable(UmengSocialPlugin plugin, JSONArray args) {
        this.plugin = plugin;
        this.args = args;
    }

    @Override
    public void run() {
        plugin.shareWebUrl(plugin.media, args);
    }
}
