/*
 * Hands out Handlers for background threads. It keeps one started HandlerThread per name in a map
 * guarded by the map's own lock, so repeated requests for a name share one thread, while each call
 * builds a new Handler on it. Static helpers give Handlers on the main looper: one cached, one new
 * per call.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Keeps one started HandlerThread per name.
 * 
 */
public final class HandlerThreadManager {

	public static final String DEFAULT_THREAD_NAME = "Default";

	private static HandlerThreadManager instance;

	public static synchronized HandlerThreadManager getInstance() {
		if (instance == null) {
			instance = new HandlerThreadManager();
		}
		return instance;
	}

	// main thread
	private static Handler mainHandler;

	/**
	 * Caches the first Handler, so contexts passed on later calls are not used.
	 */
	public static final Handler getMainHandler(Context context) {
		if (mainHandler == null) {
			mainHandler = new Handler(context.getMainLooper());
		}
		return mainHandler;
	}

	public static final Handler createMainHandler(Context context) {
		return new Handler(context.getMainLooper());
	}

	private final HashMap<String, HandlerThread> threads;

	private HandlerThreadManager() {
		this.threads = new HashMap<String, HandlerThread>();
	}

	public final Handler getDefaultHandler() {
		return getHandler(DEFAULT_THREAD_NAME);
	}

	public final Handler getHandler(String threadName) {
		return new Handler(getHandlerThread(threadName).getLooper());
	}

	private final HandlerThread getHandlerThread(String threadName) {
		// Lookup, creation and start happen under one lock, so two callers asking for the same
		// name cannot start two threads.
		synchronized (this.threads) {
			HandlerThread handlerThread = this.threads.get(threadName);
			if (handlerThread == null) {
				handlerThread = new HandlerThread(buildThreadName(threadName));
				handlerThread.start();
				this.threads.put(threadName, handlerThread);
			}
			return handlerThread;
		}
	}

	private static final String buildThreadName(String threadName) {
		// Example: "Badger" becomes "HT-Badger", and null or "" become "HT-Default", while the map
		// key stays as passed.
		return "HT-" + (TextUtils.isEmpty(threadName) ? DEFAULT_THREAD_NAME : threadName);
	}

}
