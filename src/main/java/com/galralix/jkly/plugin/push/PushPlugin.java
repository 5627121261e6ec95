/*
 * Starts push registration for JavaScript and returns one result through a callback that is kept
 * open until then. On "init" it reads the api key from manifest meta-data, registers a
 * PushResultReceiver once for the push RECEIVE action, answers with an open NO_RESULT, starts the
 * push library and installs a custom notification layout. sendPushInfo turns the broadcast's
 * "content" bytes into a final OK or ERROR result and unregisters the receiver, and onDestroy
 * unregisters it if no result came.
 */
package com.galralix.jkly.plugin.push;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.galralix.jkly.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PushResultReceiver;

/**
 * 百度推送插件
 */
public class PushPlugin extends CordovaPlugin {

	private static String TAG = "PushPlugin";

	/**
	 * Non-null only while registered; sendPushInfo and onDestroy null it after unregistering.
	 */
	private BroadcastReceiver receiver = null;

	private String apiKey;

	/**
	 * Kept from "init" so the later result reaches the same JavaScript call.
	 */
	private CallbackContext pushCallbackContext = null;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean success = false;
		if (action.equals("init")) {
			pushCallbackContext = callbackContext;
			// Null when the key is missing, and passed to startWork as it is.
			apiKey = getMetaData(cordova.getActivity(), "api_key");
			super.initialize(cordova, webView);
			initPush();
			success = true;
		} 

		return success;
	}

	/**
	 * 推送接收
	 */
	private void initPush() {
		// 1.设置广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.baidu.android.pushservice.action.RECEIVE");
		// Repeated "init" calls register only one receiver, but each call replaces
		// pushCallbackContext.
		if (receiver == null) {
			receiver = new PushResultReceiver(this);
			cordova.getActivity().registerReceiver(receiver, intentFilter);
		}

		PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
		// Keeps the callback open so sendPushInfo can answer it later.
		pluginResult.setKeepCallback(true);
		pushCallbackContext.sendPluginResult(pluginResult);

		PushManager.startWork(
				cordova.getActivity().getApplicationContext(),
				0, apiKey);
		String packageNamme =cordova.getActivity().getApplicationContext().getPackageName();
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				R.layout.bpush_lapp_notification_layout,
				R.id.bpush_lapp_notification_big_icon_imageview,
				R.id.bpush_lapp_notification_title_textview,
				R.id.bpush_lapp_notification_content_textview);
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder
				.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(R.drawable.icon);
		cBuilder.setLayoutDrawable(R.drawable.icon);
		// Builds an android.resource URI from the package name and the raw resource id of the
		// notify sound.
		cBuilder.setNotificationSound(Uri.parse("android.resource://" + packageNamme + "/"
				+ R.raw.notify).toString());
		PushManager.setNotificationBuilder(cordova.getActivity()
				.getApplicationContext(), 1, cBuilder);
	}

	/**
	 * 在推送过来的时候，更新任务
	 */
	public final void sendPushInfo(Context context, Intent intent) {
		JSONObject result = null;

		byte[] data = intent.getByteArrayExtra("content");

		if(data != null){
			// Decoded with the platform default charset.
			String responseString = new String(data);
			try {
				// The literal "Network Problem" leaves result null, which is sent as ERROR.
				if(!responseString.equals("Network Problem")){
					JSONObject payload = new JSONObject(responseString);
					// The "response_params" object becomes the result, with deviceType 3 added as
					// in MyPushMessageReceiver.onBind.
					result = (JSONObject) payload.get("response_params");
					result.put("deviceType", 3);
				}else {
					result =null;
				}
			} catch (JSONException e) {
				 // On a parse error result stays null, so JavaScript gets ERROR.
				 LOG.e(TAG, "解析出错："+responseString, e);
			} 
		}

		if(pushCallbackContext != null){
			if (result != null) {
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
				// false closes the JavaScript callback, so only the first result is delivered.
				pluginResult.setKeepCallback(false);
				pushCallbackContext.sendPluginResult(pluginResult);
			} else {
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
				pluginResult.setKeepCallback(false);
				pushCallbackContext.sendPluginResult(pluginResult);
			}

		}
		
		// After this no receiver is registered until "init" runs again.
		if (receiver != null) {
			try {
				cordova.getActivity().unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception e) {
				LOG.e(TAG, "unregisterReceiver failed", e);
			}
		}

	}

	@Override
	public void onDestroy() {
		// A receiver still waiting for its first result goes with the activity.
		if (receiver != null) {
			cordova.getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	// 从清单文件中获取baidu推送平台的apiKey
	public static String getMetaData(Context context, String name) {
		try {
			PackageManager pm = context.getPackageManager();
			// Without GET_META_DATA, metaData would be null.
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai.metaData) {
				// Returns null when the meta-data bundle or the key is absent: a missing key makes
				// toString throw, and the catch turns that into a null return.
				return ai.metaData.get(name).toString();
			}
		} catch (Exception e) {
			LOG.e(TAG, "Couldn't find meta-data: " + name, e);
		}

		return null;
	}

}
