/*
 * Reads three strings from the plugin's stored mArgs and launches WbResActivity with them as the
 * "shareArgs" string-array extra. The result is routed back to the plugin with request code 0.
 */
package unnamed;

import android.content.Intent;

import com.galralix.jkly.plugin.share.SharePlugin;
import com.galralix.jkly.share.weibo.WbResActivity;

import org.apache.cordova.LOG;
import org.json.JSONException;

/**
 * Share on Sina Weibo
 */
public class WeiboShareRunnable implements Runnable {
	final SharePlugin plugin;

	public WeiboShareRunnable(SharePlugin plugin) {
		this.plugin = plugin;
	}

    @Override
    public void run() {
        Intent intent = new Intent(this.plugin.cordova.getActivity(), WbResActivity.class);
        // The array keeps the argument order, so indexes 0 to 2 of mArgs land in the same
        // positions of the extra.
        String[] content = new String[3];
        // A JSON error reports "1" to the callback and starts no share activity.
        try {
            content[0] = this.plugin.mArgs.getString(0);
            content[1] = this.plugin.mArgs.getString(1);
            content[2] = this.plugin.mArgs.getString(2);
        } catch (JSONException e) {
        	SharePlugin.callbackContext.error("1");
            LOG.e("KYMH", "Failed to share to WB", e);
            return;
        }
        intent.putExtra("shareArgs", content);
        // Passing the plugin to Cordova's startActivityForResult makes the plugin's
        // onActivityResult receive the result, with request code 0.
        this.plugin.cordova.startActivityForResult(this.plugin, intent, 0);
    }
}
