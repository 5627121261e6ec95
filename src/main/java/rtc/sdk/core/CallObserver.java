package rtc.sdk.core;

import org.json.JSONObject;

/**
 * Watches a call for its owner (the account's RestMgr or a Group).
 */
public interface CallObserver {
	/**
	 * The owner hears here when one of its calls closes.
	 */
	void onClose(RtcCall call, int type);

	/**
	 * May rewrite the call's info before it is handed out.
	 */
	void filterInfo(RtcCall call, JSONObject info);
}
