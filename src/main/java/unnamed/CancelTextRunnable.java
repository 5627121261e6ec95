/*
 * Posted by the connection listener for disconnect code 487, it shows a call-cancelled status text
 * on the calling screen.
 */
package unnamed;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

class CancelTextRunnable implements Runnable {
    final RtcConnectionListener listener;

    CancelTextRunnable(RtcConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RTCVideoOutActivity.getStatusView(this.listener.activity).setText("取消呼叫...");
    }
}
