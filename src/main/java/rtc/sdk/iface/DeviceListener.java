package rtc.sdk.iface;

/**
 * Account-level events of a Device: calls, messages, status queries and registration.
 */
public interface DeviceListener {
	void onNewCall(Connection conn);

	void onQueryStatus(int status, String info);

	void onReceiveIm(String from, String subject, String content);

	void onSendIm(int status);

	/**
	 * 200 is a successful registration; negative values are network and login states.
	 */
	void onDeviceStateChanged(int state);
}
