/*
 * Completion callback for ringtones played twice. The first completion raises loopCount to 1 and
 * replays the ringtone. The second raises it to 2, resets it to 0 and calls the player's listener,
 * so setListener must come first.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 铃声播放完成监听：播放两遍后通知监听者
 */
class RingtoneCompletionListener implements MediaPlayer.OnCompletionListener {
		final RingtonePlayer ringtonePlayer;

		RingtoneCompletionListener(RingtonePlayer ringtonePlayer) {
			this.ringtonePlayer = ringtonePlayer;
		}

		@Override
		public void onCompletion(MediaPlayer ringPlayer) {

			ringtonePlayer.loopCount++;
			if (ringtonePlayer.loopCount >= 2) {
				ringtonePlayer.loopCount = 0;

				ringtonePlayer.listener.onFinished();
			}
			else
			{
				ringtonePlayer.audioManager.setMode(AudioManager.MODE_RINGTONE);
				ringtonePlayer.mediaPlayer.start();
			}
		}
}
