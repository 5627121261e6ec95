/*
 * Routes call audio according to a broadcast's integer state extra and records the result on the
 * activity. State 0 calls enableSpeaker with true and stores speakerOn false; state 1 calls it
 * with false and stores speakerOn true. A broadcast without the extra, or with any other value,
 * changes nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

public class SpeakerStateReceiver extends BroadcastReceiver {
    final RTCVideoInActivity activity;

    public SpeakerStateReceiver(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("state")) {
            if (intent.getIntExtra("state", 0) == 0) {
                RtcHelper.getInstance().getClient().enableSpeaker(RTCVideoInActivity.getAudioManager(this.activity), true);
                RTCVideoInActivity.setSpeakerOn(this.activity, false);
            } else if (intent.getIntExtra("state", 0) == 1) {
                RtcHelper.getInstance().getClient().enableSpeaker(RTCVideoInActivity.getAudioManager(this.activity), false);
                RTCVideoInActivity.setSpeakerOn(this.activity, true);
            }
        }
    }
}
