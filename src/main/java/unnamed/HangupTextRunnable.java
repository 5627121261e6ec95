/*
 * Posted for disconnect code 200, the normal end of a call, it sets the status text to a
 * call-disconnected message.
 */
package unnamed;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

class HangupTextRunnable implements Runnable {
    final RtcConnectionListener listener;

    HangupTextRunnable(RtcConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RTCVideoOutActivity.getStatusView(this.listener.activity).setText("呼叫断开...");
    }
}
