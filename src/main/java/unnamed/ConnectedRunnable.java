/*
 * Runs on the activity's handler once the call connects. It stops the outgoing ringtone first,
 * then switches the calling screen to its connected layout.
 */
package unnamed;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

class ConnectedRunnable implements Runnable {
    final RtcConnectionListener listener;

    ConnectedRunnable(RtcConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RTCVideoOutActivity.stopRingtone(this.listener.activity);
        RTCVideoOutActivity.showConnectedUi(this.listener.activity);
    }
}
