package unnamed;

import com.galralix.jkly.R;
import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

/**
 * Video activity version of ring start, using the same ringtone resource played once.
 */
public class RingStartRunnableVideo implements Runnable {
    final RTCVideoInActivity activity;

    public RingStartRunnableVideo(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RTCVideoInActivity.startRingtoneStatic(this.activity, R.raw.ty_phonering, false);
    }
}
