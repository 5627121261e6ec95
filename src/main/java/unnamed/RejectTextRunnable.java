/*
 * Posted for disconnect code 603, the callee declining, it sets the calling screen's status text
 * to a rejection message.
 */
package unnamed;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

class RejectTextRunnable implements Runnable {
    final RtcConnectionListener listener;

    RejectTextRunnable(RtcConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RTCVideoOutActivity.getStatusView(this.listener.activity).setText("对方拒绝...");
    }
}
