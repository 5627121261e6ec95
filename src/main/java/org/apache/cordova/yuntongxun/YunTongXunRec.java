/*
 * Turns the companion app's reply broadcast into a Cordova callback result. registerAction stores
 * the callback and registers this receiver for the action com.kyee.KYMH.YunTongXunRec. Each reply
 * is read in loginResult, which succeeds for the three known reason codes and fails with the
 * reply's msg otherwise.
 */
package org.apache.cordova.yuntongxun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.apache.cordova.CallbackContext;

public class YunTongXunRec extends BroadcastReceiver {

	public static final int WHAT_ON_CONNECT = 0x2000;
	/**
	 * Equals 0x2000 + 51, which is 8243.
	 */
	public static final int WHAT_ON_EXIT = WHAT_ON_CONNECT + 51;
	public static final int NOTIFICATION_ID = 10000 + 1;
	public static final int CALL_VIDEO_SUCCESS = 12850;
	private Context context;
	private CallbackContext callbackContext;

	public static final String actionRec = "com.kyee.KYMH.YunTongXunRec";

	public YunTongXunRec(Context context) {
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		loginResult(intent);
	}

	private void loginResult(Intent intent) {
		// A reply without a reason reads as -2, matches no code and ends in error.
		int reason = intent.getIntExtra("reason", -2);
		String remark = intent.getStringExtra("msg");
		if (reason == WHAT_ON_CONNECT) {
			callbackContext.success("success");
		} else if (reason == CALL_VIDEO_SUCCESS) {
			callbackContext.success("success");
		} else if(reason==WHAT_ON_EXIT){
			callbackContext.success("success");
		}else {
			callbackContext.error(remark);
		}
	}

	public void registerAction(CallbackContext callbackContext) {
		// The callback must be stored before registration, since onReceive uses it in every
		// branch.
		this.callbackContext = callbackContext;
		IntentFilter filter = new IntentFilter(actionRec);
		context.registerReceiver(this, filter);

	}
}
