package unnamed;

import android.view.View;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

/**
 * The switch button is disabled while the camera switches, blocking repeated taps.
 */
public class ToggleClickListener implements View.OnClickListener {
    final RTCVideoInActivity activity;

    public ToggleClickListener(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RTCVideoInActivity.getSwitchCameraView(this.activity).setEnabled(false);
        RTCVideoInActivity.switchCameraStatic(this.activity, true);
        RTCVideoInActivity.getSwitchCameraView(this.activity).setEnabled(true);
    }
}
