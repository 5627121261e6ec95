/*
 * Plays one audio file through a player created in the constructor and reports the end of playback
 * to the Cordova callback from the latest play call. Completion or interruption gives success, an
 * error passes its message on, and the prepared and progress events are ignored.
 */
package unnamed;

import android.content.Context;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

import org.apache.cordova.CallbackContext;

public class AudioPlayback implements OnPlayListener {
	
	private AudioPlayer player = null;
	private CallbackContext callback = null;
	
	public AudioPlayback(Context context, String filePath) {
		player = new AudioPlayer(context, filePath, this);
    }
    
    public void play(int streamType, CallbackContext callbackContext) {
    	// Stored before start so the listener methods below can reach it.
    	callback = callbackContext;
    	player.start(streamType);
    }
    
    public void stopPlayback(CallbackContext callbackContext) {
    	if (player.isPlaying()) {
    		player.stop();
    	}
    }

	@Override
	public void onPrepared() {
		
	}

	@Override
	public void onCompletion() {
		callback.success();
	}

	@Override
	public void onInterrupt() {
		callback.success();
	}

	@Override
	public void onError(String error) {
		callback.error(error);
	}

	@Override
	public void onPlaying(long curPosition) {
		
	}
	
}
