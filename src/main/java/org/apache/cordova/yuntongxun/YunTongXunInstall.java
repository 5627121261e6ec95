/*
 * Waits for the companion package to be installed, then completes the same login that connect
 * performs. The constructor keeps the address and user code. registerAction stores the callback
 * and listens for package-added broadcasts. onReceive starts a thread that launches the app until
 * its start service runs, registers a YunTongXunRec and sends the login broadcast.
 */
package org.apache.cordova.yuntongxun;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CallbackContext;

public class YunTongXunInstall extends BroadcastReceiver {
	private Context context;
	private String adress;
	private String userCode;
	/**
	 * Static, so the callback from the latest registerAction is used by every instance of this
	 * receiver.
	 */
	private static CallbackContext callbackContext;
	private static final String CCPPACKAGE="com.kyee.ccp";

	private ActivityManager mActivityManager = null;
	
	
	public YunTongXunInstall(Context context,String adress,String userCode){
		this.context  = context;
		this.adress =adress;
		this.userCode = userCode;
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		this.context = context;
		Log.d("adress", intent.getAction());
		Log.d("adress", intent.getDataString());
		// Only the broadcast whose data is exactly "package:com.kyee.ccp" starts the login; other
		// installed packages are ignored.
		if (("package:"+CCPPACKAGE).equals(intent.getDataString())) {
			mActivityManager = (ActivityManager) this.context.getSystemService(this.context.ACTIVITY_SERVICE);
			// The companion is launched and awaited off the main thread, on which onReceive runs.
			new Thread(new Runnable() {
				public void run() {
					int tries = 0;
					while (!AppProcess.isStartServiceRunning(mActivityManager ,CCPPACKAGE)) {
						if (++tries > YunTongXun.LAUNCH_TRIES) {
							callbackContext.error("APK未启动");
							return;
						}
						Intent i = new Intent();
						i.setComponent(new ComponentName("com.kyee.ccp", "com.kyee.ccp.ui.LauncherUI"));
						context.startActivity(i);
						try {
							Thread.sleep(1*1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The context passed to onReceive replaces the one from the constructor, and
					// the reply receiver is registered on it.
					new YunTongXunRec(YunTongXunInstall.this.context).registerAction(callbackContext);
					Intent kintent = new Intent("com.ccpkyee.action.CCPKYEELOGIN");
					Bundle mbundle = new Bundle();
					mbundle.putString("adress", adress);
					mbundle.putString("userCode", userCode);
					kintent.putExtras(mbundle);
					context.sendBroadcast(kintent);
				}
			}).start();
		}
	}

	public void registerAction(CallbackContext callbackContext) {
		YunTongXunInstall.callbackContext = callbackContext;

		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry package: data, and a filter with no data scheme matches only
		// intents with no data, so this line is needed.
		filter.addDataScheme("package");

		context.registerReceiver(this, filter);
	}

}
