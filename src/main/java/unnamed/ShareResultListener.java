/*
 * Forwards a share outcome to the plugin's static callback context: success with
 * resultCodeSuccess, and error with resultCodeError or resultCodeCancel. onStart sends nothing.
 */
package unnamed;

import com.elvadex.plugin.umengsocial.UmengSocialPlugin;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Hands the outcome of a share to JS as the plugin's success, error or cancel code.
 */
public class ShareResultListener implements UMShareListener {
    final UmengSocialPlugin plugin;

    public ShareResultListener(UmengSocialPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        UmengSocialPlugin.socialCallbackContext.success(plugin.resultCodeSuccess);
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        UmengSocialPlugin.socialCallbackContext.error(plugin.resultCodeError);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        // A cancel goes through error too, so the page tells it apart from a failure only by the
        // code.
        UmengSocialPlugin.socialCallbackContext.error(plugin.resultCodeCancel);
    }
}
