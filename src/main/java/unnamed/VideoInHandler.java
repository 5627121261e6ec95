/*
 * Handler holding the incoming activity; it overrides nothing, so messages get Handler's default
 * handling.
 */
package unnamed;

import android.os.Handler;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

public class VideoInHandler extends Handler {
    final RTCVideoInActivity activity;

    public VideoInHandler(RTCVideoInActivity activity) {
        this.activity = activity;
    }
}
