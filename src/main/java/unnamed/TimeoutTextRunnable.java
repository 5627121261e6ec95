/*
 * Posted for disconnect code 408, it sets the calling screen's status text to a connection-timeout
 * message.
 */
package unnamed;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

class TimeoutTextRunnable implements Runnable {
    final RtcConnectionListener listener;

    TimeoutTextRunnable(RtcConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RTCVideoOutActivity.getStatusView(this.listener.activity).setText("连接超时...");
    }
}
