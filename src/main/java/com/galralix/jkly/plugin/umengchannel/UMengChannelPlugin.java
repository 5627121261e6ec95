/*
 * Answers the JavaScript action "getUMengChannel" with a channel name: the one AppUtil.getChannel
 * finds, or, when that is the empty string, the UMENG_CHANNEL value from the manifest meta-data.
 */
package com.galralix.jkly.plugin.umengchannel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AppUtil;

public class UMengChannelPlugin extends CordovaPlugin {

	public static final String TAG = "UMengChannelPlugin";

	public static final String ACTION_GET_UMENG_CHANNEL = "getUMengChannel";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		LOG.d(TAG, "js request for umeng channel");
		if (ACTION_GET_UMENG_CHANNEL.equals(action)) {
			PackageManager pckMan = cordova.getActivity().getPackageManager();
			try {
				ApplicationInfo appInfo = pckMan.getApplicationInfo(cordova
						.getActivity().getPackageName(),
						PackageManager.GET_META_DATA);
				// Without meta-data the method reaches return false, so Cordova treats the call as
				// unhandled and the callback gets no answer.
				if (appInfo != null && appInfo.metaData != null) {
					String probeChannel = AppUtil.getChannel(cordova
							.getActivity());
					if("".equals(probeChannel)){
						callbackContext.success((String) appInfo.metaData
								.get("UMENG_CHANNEL"));
					}else{
						callbackContext.success(probeChannel);
					}
					return true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				LOG.e(TAG,
						"Could not read the name in the manifest file.",
						e);
				// A lookup of the app's own package that fails is rethrown unchecked, so it
				// escapes the declared JSONException path.
				throw new RuntimeException(
						"Could not read the name in the manifest file.", e);
			}
		}
		return false;
	}

}
