/*
 * Reacts to in-call broadcasts for the incoming video activity. Every broadcast first stops the
 * ringtone and turns the speaker on if it is off, before the action is checked. The connection
 * code then decides what happens: 2 hangs up and finishes the activity, 3 posts video building to
 * the activity's main handler, and any other code does nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

public class InCallStateReceiver extends BroadcastReceiver {
    final RTCVideoInActivity activity;

    public InCallStateReceiver(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RTCVideoInActivity.stopRingtoneStatic(this.activity);
        if (!RTCVideoInActivity.isSpeakerOn(this.activity)) {
            RTCVideoInActivity.setSpeakerEnabledStatic(this.activity, true);
        }
        if (intent.getAction().equals("com.galralix.jkly.incall")) {
            // A missing extra yields -1, which falls to the default case.
            int connectionStatus = intent.getIntExtra("mCListener", -1);
            switch (connectionStatus) {
                // Codes match CallConnectionListener: 2 disconnected ends the call, 3 video builds the
                // views.
                case 2:
                    RtcHelper.getInstance().hangUp();
                    this.activity.finish();
                    return;
                case 3:
                    this.activity.mainHandler.post(new DelayedVideoBuildRunnable(this));
                    return;
                default:
                    return;
            }
        }
    }
}
