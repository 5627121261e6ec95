/*
 * Finds the current process name by matching its pid in ActivityManager's running process list. It
 * rescans every 100 ms until a non-empty name is found, so it never returns null, and an interrupt
 * is only logged before the next scan.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import org.apache.cordova.LOG;

public class SystemUtil {

	public static final String getProcessName(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		String processName = null;

		while (true) {
			for (ActivityManager.RunningAppProcessInfo info : am
					.getRunningAppProcesses()) {
				if (info.pid == android.os.Process.myPid()) {
					processName = info.processName;
					break;
				}
			}

			if (!TextUtils.isEmpty(processName)) {
				return processName;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				LOG.e("SystemUtil", "getProcessName", e);
			}
		}
	}
}
