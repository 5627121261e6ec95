/*
 * Handler holding the outgoing activity; it overrides nothing, so messages get Handler's default
 * handling.
 */
package unnamed;

import android.os.Handler;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

public class VideoOutHandler extends Handler {
    final RTCVideoOutActivity activity;

    public VideoOutHandler(RTCVideoOutActivity activity) {
        this.activity = activity;
    }
}
