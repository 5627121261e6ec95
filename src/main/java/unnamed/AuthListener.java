/*
 * Turns the Umeng sign-in callbacks into results on the plugin's static socialCallbackContext,
 * which is the one the latest JS request stored. A completed sign-in sends the platform's user map
 * as a JSON object. An error or a cancel sends the plugin's matching result code.
 */
package unnamed;

import com.elvadex.plugin.umengsocial.UmengSocialPlugin;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hands a third-party sign-in to JS: the user data as JSON, or the plugin's error/cancel code.
 */
public class AuthListener implements UMAuthListener {
    final UmengSocialPlugin plugin;

    public AuthListener(UmengSocialPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Nothing is reported when sign-in starts; JS hears only the final outcome.
     */
    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        // Each entry of the map becomes one string property of the JSON object.
        UmengSocialPlugin.socialCallbackContext.success(new JSONObject(data));
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        UmengSocialPlugin.socialCallbackContext.error(plugin.resultCodeError);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        UmengSocialPlugin.socialCallbackContext.error(plugin.resultCodeCancel);
    }
}
