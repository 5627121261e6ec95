package rtc.sdk.clt;

import rtc.sdk.core.RtcAccount;
import rtc.sdk.iface.DeviceListener;

/**
 * The in-process device: an RtcAccount registered from the JSON account settings.
 */
public class DeviceImpl extends RtcAccount {

	/**
	 * Returns 1 when the registration was started.
	 */
	public int init(String jsonConf, DeviceListener listener) {
		// The listener is set first, so events from initAccount reach it.
		setDeviceListener(listener);
		return initAccount(jsonConf);
	}
}
