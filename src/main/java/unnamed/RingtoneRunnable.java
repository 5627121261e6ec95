/*
 * Plays the normal outgoing ringtone on the calling screen, passing false as the third argument,
 * where the ring-failed sound passes true.
 */
package unnamed;

import com.galralix.jkly.R;
import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

public class RingtoneRunnable implements Runnable {
    final RTCVideoOutActivity activity;

    public RingtoneRunnable(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RTCVideoOutActivity.playRingtone(this.activity, R.raw.ty_phonering, false);
    }
}
