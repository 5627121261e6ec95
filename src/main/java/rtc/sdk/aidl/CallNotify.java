/*
 * Declares the callbacks for one call: ringing, accepted, closed and failed with a code. Stub
 * makes an implementation a Binder.
 */
package rtc.sdk.aidl;

import android.os.Binder;
import android.os.RemoteException;

public interface CallNotify {
	void onRing() throws RemoteException;

	void onAccept() throws RemoteException;

	void onClose() throws RemoteException;

	void onFail(int code) throws RemoteException;

	public static abstract class Stub extends Binder implements CallNotify {
	}
}
