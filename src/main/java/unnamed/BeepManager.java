package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.galralix.jkly.R;

/**
 * Beeps (raw/beep) and vibrates briefly when the scanner has read a code.
 */
public final class BeepManager {
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Synchronized, so two calls cannot create two players, and close cannot release the player
     * while it is being started.
     */
    public synchronized void playBeep() {
        if (mediaPlayer == null) {
            // create() prepares the player; it gives null when the sound cannot be opened.
            mediaPlayer = MediaPlayer.create(activity, R.raw.beep);
        }
        if (mediaPlayer != null) {
            // Rewinds, so each beep plays from the start even when the last one is still playing.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Null again, so a later playBeep creates a fresh player.
            mediaPlayer = null;
        }
    }
}
