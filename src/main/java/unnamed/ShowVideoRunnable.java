/*
 * Runs on the activity's handler after the SDK reports video. It creates the video views first,
 * because the remote view must exist before it is passed to the current call connection's
 * buildVideo. It then makes the video area visible.
 */
package unnamed;

import android.view.View;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

class ShowVideoRunnable implements Runnable {
    final RtcConnectionListener listener;

    ShowVideoRunnable(RtcConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
    	RTCVideoOutActivity.createVideoViews(listener.activity);
        RtcHelper.getInstance().getCallConnection().buildVideo(RTCVideoOutActivity.getRemoteVideoView(listener.activity));
        listener.activity.setVideoVisibility(View.VISIBLE);
    }
}
