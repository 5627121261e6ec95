package rtc.sdk.iface;

import android.content.Context;
import android.media.AudioManager;

/**
 * Entry point of the call SDK: initialise it once, then create a Device per account.
 */
public interface RtcClient {
	/**
	 * Call once before createDevice. The result arrives through listener.onInit, where 0 means
	 * success.
	 */
	int initialize(Context ctx, ClientListener listener);

	boolean isInitialized();

	Device createDevice(String jsonConf, DeviceListener listener);

	void release();

	void enableLog(String file);

	void setVideoAttr(int resol);

	boolean isHighResolutionSupported();

	void setAudioCodec(int codec);

	void setVideoAdapt(int nEnable);

	void setVideoCodec(int codec);

	int getAudioCodec();

	int getVideoCodec();

	int getVideoWidth();

	int getVideoHeight();

	int enableSpeaker(AudioManager audiomanager, Boolean speaker);
}
