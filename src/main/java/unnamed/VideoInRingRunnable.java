/*
 * Starts the incoming ringtone through the activity with the ring resource and false, as a
 * runnable that can be posted to a handler.
 */
package unnamed;

import com.galralix.jkly.R;
import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

public class VideoInRingRunnable implements Runnable {
    final RTCVideoInActivity activity;

    public VideoInRingRunnable(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RTCVideoInActivity.startRingtoneStatic(this.activity, R.raw.ty_phonering, false);
    }
}
