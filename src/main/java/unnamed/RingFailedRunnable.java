/*
 * Posted by the connection listener when a call ends without ever becoming active, it plays the
 * ring-failed sound, passing true where the normal ringtone passes false.
 */
package unnamed;

import com.galralix.jkly.R;
import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

class RingFailedRunnable implements Runnable {
    final RtcConnectionListener listener;

    RingFailedRunnable(RtcConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RTCVideoOutActivity.playRingtone(this.listener.activity, R.raw.ty_ringfailed, true);
    }
}
