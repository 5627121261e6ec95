/*
 * Restarts the outgoing ring after each completion with a 1.5 second pause in between. It sets no
 * limit on how many times it repeats.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;

import org.apache.cordova.LOG;

public class VideoOutDelayCompletionListener implements MediaPlayer.OnCompletionListener {
    final RTCVideoOutActivity activity;

    public VideoOutDelayCompletionListener(RTCVideoOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer ringPlayer) {
        try {
            // Sleeps for 1500 ms on the thread that delivers the completion callback, blocking
            // that thread. An interrupt is logged, and the ring then restarts immediately.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            LOG.e("RTCVideoOutActivity", "initIncallMode:", e);
        }
        AudioManager audioManager = RTCVideoOutActivity.getAudioManager(this.activity);
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        RTCVideoOutActivity.getRingPlayer(this.activity).start();
    }
}
