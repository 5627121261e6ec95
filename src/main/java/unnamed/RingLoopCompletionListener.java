/*
 * Replays the incoming ringtone each time it finishes until the retry counter reaches 2; it then
 * resets the counter to 0 and ends the call.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

public class RingLoopCompletionListener implements MediaPlayer.OnCompletionListener {
    final RTCVideoInActivity activity;

    public RingLoopCompletionListener(RTCVideoInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer ringPlayer) {
        RTCVideoInActivity.nextRetryCount(this.activity);
        // The counter is advanced before this check. If it starts at 0 and nextRetryCount adds
        // one, the first completion gives 1 and replays, and the second gives 2 and ends the call.
        if (RTCVideoInActivity.getRetryCount(this.activity) >= 2) {
            RTCVideoInActivity.setRetryCount(this.activity, 0);
            this.activity.endCall();
            return;
        }
        AudioManager audioManager = RTCVideoInActivity.getAudioManager(this.activity);
        // The audio mode is set to ringtone before each replay.
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        RTCVideoInActivity.getRingtonePlayer(this.activity).start();
    }
}
