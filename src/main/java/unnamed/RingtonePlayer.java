/*
 * Plays a ringtone or a vibration for calls through one shared instance. init must run first: it
 * stores the context and audio manager and saves the music-stream volume and audio mode that
 * stopRinging later restores. startRinging stops any current ringing. When the ringer is in
 * vibrate mode it vibrates in a repeating pattern; otherwise it plays the resource at 70 percent
 * volume, either looping or twice with a finish callback. Nothing plays in silent mode.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

import org.apache.cordova.LOG;

public class RingtonePlayer {
	private static final String TAG = "RTCCallHelper";
	private Context context;
	AudioManager audioManager;
	private int savedVolume;
	private Vibrator vibrator;
	MediaPlayer mediaPlayer;
	/**
	 * Counts completed plays of the current ringtone; each new ringtone resets it, and
	 * RingtoneCompletionListener resets it after the second play.
	 */
	int loopCount;
	private int savedMode;
	RingtoneCallback listener;

	private static RingtonePlayer instance;

	public static RingtonePlayer getInstance() {
		if (instance == null) {
			synchronized (RingtonePlayer.class) {
				instance = new RingtonePlayer();
			}
		}

		return instance;
	}

	private RingtonePlayer() {
	}

	public interface RingtoneCallback {
		public void onFinished();
	};

	public void setListener(RingtoneCallback listener) {
		this.listener = listener;
	}

	public void init(Context context) {

		this.context = context;
		this.audioManager = ((AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE));
		this.savedVolume = this.audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		savedMode = audioManager.getMode();
	}

	public Bitmap toBitmap(Drawable drawable) {
        // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();  
	}
	
	public void startRinging(int ringtoneResource, boolean playTwice) {
		playRingtone(ringtoneResource, true, playTwice);
	}

		private void playRingtone(int ringtoneResource, boolean vibrate,
				boolean playTwice) {
			// Stopping first restores the saved volume and mode and frees the previous player
			// before a new one replaces it.
			stopRinging();
			loopCount = 0;
	
			if (this.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
				/* 如果是震动,需要重复震动直到手动停止 */
				if (vibrate
						&& this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
					this.vibrator = ((Vibrator) this.context
							.getSystemService(Context.VIBRATOR_SERVICE));
					// The pattern {0, 1000, 1000}, repeating from index 1, cycles 1 s on and 1 s
					// off until stopRinging cancels it.
					this.vibrator.vibrate(new long[]{0L, 1000L, 1000L}, 1);
				} else {
					this.mediaPlayer = MediaPlayer.create(this.context,
							ringtoneResource);
					if (this.mediaPlayer != null) {
						if (this.audioManager != null) {
							// Volume is 70 percent of the stream maximum, truncated: a maximum of
							// 15 gives (int) 10.5 = 10.
							this.audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC,
									(int) (this.audioManager
											.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7),
									0);
							this.audioManager
									.setMode(AudioManager.MODE_RINGTONE);
						}
						// 播放两遍后通知监听者，否则循环播放
						if (playTwice) {
							mediaPlayer.setOnCompletionListener(new RingtoneCompletionListener(
									this));
						} else {
							mediaPlayer.setLooping(true);
						}
						try {
							if (this.mediaPlayer != null) {
								mediaPlayer.stop();
							}
	
							mediaPlayer.prepare();
						} catch (IllegalStateException e) {
							LOG.e(TAG,
									"IllegalStateException:",
									e);
						} catch (IOException e) {
							LOG.e(TAG, "IOException:", e);
						}
						this.audioManager.setMode(AudioManager.MODE_RINGTONE);
						mediaPlayer.start();
					}
				}
			}
		}

		public void stopRinging() {

			if (this.audioManager != null) {
				this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						this.savedVolume, 0);
				this.audioManager.setMode(savedMode);
			}

			if (this.mediaPlayer != null) {
				this.mediaPlayer.stop();
				this.mediaPlayer.release();
				this.mediaPlayer = null;
			}

			if (this.vibrator != null) {
				this.vibrator.cancel();
				this.vibrator = null;
			}
		}

}
