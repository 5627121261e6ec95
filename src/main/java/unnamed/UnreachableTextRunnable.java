/*
 * Posted for any disconnect code that has no branch of its own in the connection listener, it sets
 * the status text to a cannot-connect message.
 */
package unnamed;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

class UnreachableTextRunnable implements Runnable {
    final RtcConnectionListener listener;

    UnreachableTextRunnable(RtcConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RTCVideoOutActivity.getStatusView(this.listener.activity).setText("无法接通...");
    }
}
