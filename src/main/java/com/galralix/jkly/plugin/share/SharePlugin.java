/*
 * Bridges the JavaScript action "weiboshare" to a WeiboShareRunnable posted on the UI thread,
 * first asking Android 6 and later for three runtime permissions. execute stores the callback in a
 * static field and the arguments in mArgs, so code outside the plugin can reach them.
 * onRequestPermissionResult resumes the share once everything is granted, or fails the stored
 * callback. Because the callback is static, a later call replaces it for every reader.
 */
package com.galralix.jkly.plugin.share;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.WeiboShareRunnable;

public class SharePlugin extends CordovaPlugin {
	private static final String ACTION_WBSHARE = "weiboshare";

	public static CallbackContext callbackContext;
	public JSONArray mArgs;

	private static final int REQ_SHARE_PERMISSION = 120;
	private static final String[] permissions = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		SharePlugin.callbackContext = callbackContext;
		this.mArgs = args;
		LOG.d("KYMH", "receive share from js:" + action);
		boolean handled = false;
		if (ACTION_WBSHARE.equals(action)) {
			// With permissions still missing the share waits for onRequestPermissionResult, yet
			// handled stays true so Cordova does not treat the action as unknown.
			if (checkPermission(REQ_SHARE_PERMISSION)) {
				shareToWB();
			}
			handled = true;
		}
		return handled;
	}

	private void shareToWB() {
		cordova.getActivity().runOnUiThread(new WeiboShareRunnable(this));
	}

	/**
	 * Returns true below API level 23 or when all three permissions are held; otherwise it
	 * requests only the missing ones and returns false.
	 */
	private boolean checkPermission(int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> requestPermissions = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				if (!PermissionHelper.hasPermission(this, permissions[i])) {
					requestPermissions.add(permissions[i]);
				}
			}
			int requestPermissionsSize = requestPermissions.size();
			if (requestPermissionsSize > 0) {
				String[] requestPermissionsStr = new String[requestPermissionsSize];
				for (int i = 0; i < requestPermissionsSize; i++) {
					requestPermissionsStr[i] = requestPermissions.get(i);
				}
				PermissionHelper.requestPermissions(this, requestCode,
						requestPermissionsStr);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionResult(int requestCode,
			String[] permissions, int[] grantResults) throws JSONException {
		// One denied permission fails the whole share with "permission denied"; an empty
		// grantResults array passes this loop and shares.
		for (int r : grantResults) {
			if (r == PackageManager.PERMISSION_DENIED) {
				callbackContext.error("permission denied");
				return;
			}
		}
		if (REQ_SHARE_PERMISSION == requestCode) {
			shareToWB();
		}
	}
}
