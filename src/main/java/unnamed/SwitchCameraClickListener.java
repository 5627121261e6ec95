/*
 * Flips a front/back camera flag on each tap and passes the new value to the activity's camera
 * switch. The switch view is disabled before that call and enabled again after it returns.
 */
package unnamed;

import android.view.View;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

public class SwitchCameraClickListener implements View.OnClickListener {
    final RTCVideoInActivity activity;
    // The call starts on the front camera (0); each tap switches to the other one.
    private boolean frontCamera = true;

    public SwitchCameraClickListener(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RTCVideoInActivity.getSwitchCameraView(this.activity).setEnabled(false);
        // The flag is flipped before the call, so the first tap passes false.
        frontCamera = !frontCamera;
        RTCVideoInActivity.switchCameraStatic(this.activity, frontCamera);
        RTCVideoInActivity.getSwitchCameraView(this.activity).setEnabled(true);
    }
}
