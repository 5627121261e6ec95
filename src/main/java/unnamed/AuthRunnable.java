package unnamed;

import com.elvadex.plugin.umengsocial.UmengSocialPlugin;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Asks the platform for the user's data on the UI thread; the answer goes to the plugin's
 * umAuthListener.
 */
public class AuthRunnable implements Runnable {
    final UmengSocialPlugin plugin;
    final SHARE_MEDIA platform;

    public AuthRunnable(UmengSocialPlugin plugin, SHARE_MEDIA platform) {
        this.plugin = plugin;
        this.platform = platform;
    }

    @Override
    public void run() {
        // The app context gets the API. The current activity is the one handed to the request,
        // which is why this runs on the UI thread.
        UMShareAPI.get(plugin.context).getPlatformInfo(plugin.cordova.getActivity(), platform, plugin.umAuthListener);
    }
}
