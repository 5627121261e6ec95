/*
 * Builds the video UI after InCallStateReceiver gets a video event. It sets up the receiver's
 * activity's views and video views, attaches the remote view to the call connection, and shows the
 * video.
 */
package unnamed;

import android.view.View;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

class DelayedVideoBuildRunnable implements Runnable {
    final InCallStateReceiver receiver;

    DelayedVideoBuildRunnable(InCallStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        RTCVideoInActivity.initViewsStatic(this.receiver.activity);
        RTCVideoInActivity.initVideoViewsStatic(this.receiver.activity);
        // With no connection, for example after a disconnect cleared it, buildVideo is skipped but
        // the views are still set up and shown.
        if (RtcHelper.getInstance().getCallConnection() != null) {
            RtcHelper.getInstance().getCallConnection().buildVideo(RTCVideoInActivity.getRemoteVideoView(this.receiver.activity));
        }
        this.receiver.activity.setVideoVisibility(View.VISIBLE);
    }
}
