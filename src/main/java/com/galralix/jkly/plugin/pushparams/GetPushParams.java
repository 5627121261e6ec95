/*
 * Answers the JavaScript action "getpushparams" with the JSON object held statically in
 * KYMH.baiduPushParams, or with an empty object when that field is null.
 */
package com.galralix.jkly.plugin.pushparams;

import com.galralix.jkly.KYMH;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPushParams extends CordovaPlugin {

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean handled = false;
		if (action.equals("getpushparams")) {
			JSONObject pushParams = new JSONObject();
			// The stored object itself is sent, so JavaScript gets an object even before any push
			// parameters exist; any other action returns false and stays unhandled.
			if (KYMH.baiduPushParams != null) {
				pushParams = KYMH.baiduPushParams;
			}
			LOG.d("KYMH", "get pushparams from js:" + pushParams);
			callbackContext.success(pushParams);
			handled = true;
		}
		return handled;
	}

}
