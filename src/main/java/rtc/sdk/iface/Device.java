package rtc.sdk.iface;

/**
 * One registered account: places calls, sends messages and reaches group calls.
 */
public interface Device {
	void setDeviceListener(DeviceListener listener);

	void release();

	void disConnectAll();

	/**
	 * The listener receives this call's states. The returned Connection controls the call.
	 */
	Connection connect(String infoRequest, ConnectionListener listener);

	GroupMgr getGroup();

	int queryStatus(String param);

	int sendIm(String to, String subject, String content);
}
