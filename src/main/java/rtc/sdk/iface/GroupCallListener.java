/*
 * Declares the group-call events: member notices, new group connections and responses to
 * operations.
 */
package rtc.sdk.iface;

public interface GroupCallListener {
	void onNotify(String members);

	void onCreate(Connection conn);

	void onResponse(int funId, String result);
}
