/*
 * Builds the video UI for the activity: it sets up the views and video views, attaches the remote
 * view to the current call connection, and makes the video visible.
 */
package unnamed;

import android.view.View;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

public class VideoBuildRunnable implements Runnable {
    final RTCVideoInActivity activity;

    public VideoBuildRunnable(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RTCVideoInActivity.initViewsStatic(this.activity);
        RTCVideoInActivity.initVideoViewsStatic(this.activity);
        // Unlike DelayedVideoBuildRunnable, this has no null check, so a call connection must
        // exist when it runs.
        RtcHelper.getInstance().getCallConnection().buildVideo(RTCVideoInActivity.getRemoteVideoView(this.activity));
        this.activity.setVideoVisibility(View.VISIBLE);
    }
}
