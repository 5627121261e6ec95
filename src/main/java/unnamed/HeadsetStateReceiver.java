/*
 * Reacts to a broadcast that carries an integer "state" extra. State 0 turns the speaker on and
 * clears the activity's remote-video-ready flag, state 1 turns the speaker off and sets the flag,
 * and intents without the extra or with other values change nothing.
 * RtcConnectionListener.onConnected reads that flag to decide whether to force the speaker on when
 * the call connects.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

public class HeadsetStateReceiver extends BroadcastReceiver {
    final RTCVideoOutActivity activity;

    public HeadsetStateReceiver(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("state")) {
            if (intent.getIntExtra("state", 0) == 0) {
                RtcHelper.getInstance().getClient().enableSpeaker(RTCVideoOutActivity.getAudioManager(this.activity), true);
                RTCVideoOutActivity.setRemoteVideoReady(this.activity, false);
            } else if (intent.getIntExtra("state", 0) == 1) {
                RtcHelper.getInstance().getClient().enableSpeaker(RTCVideoOutActivity.getAudioManager(this.activity), false);
                RTCVideoOutActivity.setRemoteVideoReady(this.activity, true);
            }
        }
    }
}
