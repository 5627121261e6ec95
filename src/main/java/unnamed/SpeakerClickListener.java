/*
 * Each click turns the speaker on, never off. The activity's switch button is disabled just before
 * the setSpeakerOn call and enabled again right after it.
 */
package unnamed;

import android.view.View;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

public class SpeakerClickListener implements View.OnClickListener {
    final RTCVideoOutActivity activity;

    public SpeakerClickListener(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RTCVideoOutActivity.getSwitchButton(this.activity).setEnabled(false);
        RTCVideoOutActivity.setSpeakerOn(this.activity, true);
        RTCVideoOutActivity.getSwitchButton(this.activity).setEnabled(true);
    }
}
