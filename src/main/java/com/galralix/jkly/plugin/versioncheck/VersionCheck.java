/*
 * Connects JavaScript version-check calls to an app-wide EventBus: execute posts a check or flag
 * message, and a Boolean event delivered on the main thread is answered through the most recently
 * stored callback as 1 or 0. Registration happens in initialize and is undone in onDestroy, each
 * guarded by a flag so neither runs twice.
 */
package com.galralix.jkly.plugin.versioncheck;

import com.android.pc.ioc.event.EventBus;
import com.galralix.jkly.KYMH;
import com.galralix.jkly.model.EventBusMessage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class VersionCheck extends CordovaPlugin {

	private EventBus eventBus = EventBus.getDefault();
	private final String CHECK_NEW_VERSION = "versionCheck";
	private final String NEW_VERSION_FLAG = "newVersionFlag";
	private CallbackContext callback;
	private boolean isRegisterEventBus = false;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		if (!isRegisterEventBus) {
			eventBus.register(this);
			isRegisterEventBus = true;
		}
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callback) throws JSONException {
		boolean result = true;
		LOG.d("KYMH", "receive version check from js");
		// Stored before the action test, so onEventMainThread answers whichever call came last,
		// even an unmatched one.
		this.callback = callback;
		if(args.length() > 0 && args.get(0) != null){
			// Any first argument, for every action, becomes KYMH.loginUserId as text.
			KYMH.loginUserId = String.valueOf(args.get(0));
		}
		if (action.equals(CHECK_NEW_VERSION)) {
			eventBus.post(EventBusMessage.VERSION_CHECK.check);
			callback.success();
		} else if (action.equals(NEW_VERSION_FLAG)) {
			// No immediate reply here; this callback is answered only when a Boolean event
			// arrives.
			eventBus.post(EventBusMessage.VERSION_CHECK.newVersionFlag);
		} else {
			callback.error("action not match");
			result = false;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isRegisterEventBus) {
			eventBus.unregister(this);
			isRegisterEventBus = false;
		}
	}

	public void onEventMainThread(Boolean hasNewVersion) {
		int result = 0;
		if (hasNewVersion) {
			result = 1;
		}
		if (this.callback != null) {
			this.callback.success(result);
		}
	}

}
