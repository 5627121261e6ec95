package unnamed;

import android.widget.Chronometer;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

/**
 * Tick listener that ignores every tick and only holds the activity.
 */
public class VideoOutChronoTickListener implements Chronometer.OnChronometerTickListener {
    final RTCVideoOutActivity activity;

    public VideoOutChronoTickListener(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChronometerTick(Chronometer cArg) {
    }
}
