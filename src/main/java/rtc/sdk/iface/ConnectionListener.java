package rtc.sdk.iface;

/**
 * State callbacks for one Connection, from connecting to disconnected.
 */
public interface ConnectionListener {
	void onConnecting();

	void onConnected();

	/**
	 * 200 is a normal end; other values are SIP failure codes.
	 */
	void onDisconnected(int code);

	void onVideo();

	void onNetStatus(int status, String info);
}
