/*
 * Ends an incoming video call on tap. It stops the ring and, if a duration timer exists, stops it
 * and stores its displayed text as the local id. It then hangs up and finishes the activity.
 */
package unnamed;

import android.view.View;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

import org.apache.cordova.LOG;

public class VideoInHangupClickListener implements View.OnClickListener {
    final RTCVideoInActivity activity;

    public VideoInHangupClickListener(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RTCVideoInActivity.stopRingtoneStatic(this.activity);
        LOG.v("InActivity", "结束通话");
        // The accept listener is what sets the timer, so this check covers a hang-up before any
        // timer has been set.
        if (RTCVideoInActivity.getDurationTimer(this.activity) != null) {
            RTCVideoInActivity.getDurationTimer(this.activity).stop();
            RTCVideoInActivity.setLocalId(this.activity, RTCVideoInActivity.getDurationTimer(this.activity).getText().toString());
        }
        RtcHelper.getInstance().hangUp();
        this.activity.finish();
    }
}
