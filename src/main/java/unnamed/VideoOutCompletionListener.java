/*
 * Replays the outgoing ring each time playback completes until the ring count reaches 2; it then
 * resets the count to 0 and ends the call.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

public class VideoOutCompletionListener implements MediaPlayer.OnCompletionListener {
    final RTCVideoOutActivity activity;

    public VideoOutCompletionListener(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer ringPlayer) {
        RTCVideoOutActivity.getAndIncrementRingCount(this.activity);
        // The count is advanced before this check. If it starts at 0 and rises by one per
        // completion, the second completion ends the call.
        if (RTCVideoOutActivity.getRingCount(this.activity) >= 2) {
            RTCVideoOutActivity.setRingCount(this.activity, 0);
            this.activity.endCall();
            return;
        }
        AudioManager audioManager = RTCVideoOutActivity.getAudioManager(this.activity);
        // The audio mode is set to ringtone before each restart.
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        RTCVideoOutActivity.getRingPlayer(this.activity).start();
    }
}
