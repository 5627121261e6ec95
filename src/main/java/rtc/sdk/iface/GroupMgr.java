/*
 * Declares group operations, each selected by a function id, plus the listener that receives their
 * results.
 */
package rtc.sdk.iface;

public interface GroupMgr {
	int groupCall(int funId, String parameters);

	void setGroupCallListener(GroupCallListener listener);
}
