/*
 * Checks whether a running service with the fixed class name com.kyee.ccp.StartService is among
 * the services that ActivityManager reports.
 */
package org.apache.cordova.yuntongxun;

import android.app.ActivityManager;

import java.util.List;

public class AppProcess {

	private static final String StartServceName = "com.kyee.ccp.StartService";
	public static boolean isStartServiceRunning(ActivityManager activeManager ,String pkgName) {
		boolean isAppRunning = false;
		// Integer.MAX_VALUE asks for every entry, so a match is not cut off by a short list.
		List<ActivityManager.RunningServiceInfo> list = activeManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo appInfo : list) {
			// Only the class name is compared, so the check does not depend on pkgName.
			if(StartServceName.equals(appInfo.service.getClassName())){   
				isAppRunning=true;
				break; 
			} 
		}
		return isAppRunning;
	}

}
