/*
 * Ignores every tick of the chronometer it is attached to; it only holds a reference to the
 * outgoing video activity.
 */
package unnamed;

import android.widget.Chronometer;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

public class VideoOutConnectedTickListener implements Chronometer.OnChronometerTickListener {
    final RTCVideoOutActivity activity;

    public VideoOutConnectedTickListener(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
    }
}
