package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galralix.jkly.plugin.push.PushPlugin;

/**
 * Hands the push service's RECEIVE broadcast (the bind result) to PushPlugin, which answers the
 * page's init call.
 */
public class PushResultReceiver extends BroadcastReceiver {
    final PushPlugin plugin;

    public PushResultReceiver(PushPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        plugin.sendPushInfo(context, intent);
    }
}
