/*
 * Posted for disconnect code 480, it sets the status line of the calling screen to a
 * callee-not-online message.
 */
package unnamed;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

class OfflineTextRunnable implements Runnable {
    final RtcConnectionListener listener;

    OfflineTextRunnable(RtcConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RTCVideoOutActivity.getStatusView(this.listener.activity).setText("对方不在线...");
    }
}
