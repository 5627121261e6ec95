/*
 * Holds process-wide login and UI state in static fields: the current account and user id, the
 * application Context, the last active time and the open session's id and type. Nothing is
 * synchronized or persisted. Values start as null, with the time at 0, until a setter runs, and
 * they last only as long as the process.
 */
package unnamed;

import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class SessionContext {

	private static String        currentAccount;
	private static String        currentUserId;
	private static Context       appContext;
	private static long          lastActiveTime = 0;

	private static String        currentSessionId    = null;
	private static SessionTypeEnum currentSessionType = null;

	public static String getCurrentAccount() {
		return currentAccount;
	}

	public static void setCurrentAccount(String currentAccount) {
		SessionContext.currentAccount = currentAccount;
	}


	public static String getCurrentSessionId() {
		return currentSessionId;
	}

	public static void setCurrentSessionId(String currentSessionId) {
		SessionContext.currentSessionId = currentSessionId;
	}

    public static SessionTypeEnum getCurrentSessionType() {
        return currentSessionType;
    }

    public static void setCurrentSessionType(SessionTypeEnum currentSessionType) {
        SessionContext.currentSessionType = currentSessionType;
    }

    public static String getCurrentUserId() {
        return currentUserId;
    }

    public static void setCurrentUserId(String currentUserId) {
        SessionContext.currentUserId = currentUserId;
    }

	/**
	 * 获取上下文
	 */
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * 初始化上下文
	 */
	public static void setAppContext(Context context) {
		// Stores the application context derived from the argument rather than the argument
		// itself; a null argument throws NullPointerException.
		SessionContext.appContext = context.getApplicationContext();
	}

	public static long getLastActiveTime() {
		return lastActiveTime;
	}

	public static void setLastActiveTime(long lastActiveTime) {
		SessionContext.lastActiveTime = lastActiveTime;
	}
}
