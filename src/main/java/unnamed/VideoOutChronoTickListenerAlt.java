package unnamed;

import android.widget.Chronometer;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

/**
 * Second tick listener that also ignores every tick and only holds the activity.
 */
public class VideoOutChronoTickListenerAlt implements Chronometer.OnChronometerTickListener {
    final RTCVideoOutActivity activity;

    public VideoOutChronoTickListenerAlt(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
    }
}
