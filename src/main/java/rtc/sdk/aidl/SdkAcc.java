/*
 * Declares the binder-side account: registration from a configuration string, release, a notify
 * target, outgoing calls, hanging up every call and group-call operations.
 */
package rtc.sdk.aidl;

import android.os.Binder;
import android.os.RemoteException;

public interface SdkAcc {
	boolean registerFull(String conf) throws RemoteException;

	void release() throws RemoteException;

	void setNotify(AccNotify notify) throws RemoteException;

	SdkCall newCall(String dest) throws RemoteException;

	void hangupAll() throws RemoteException;

	void optGroupCall(int type, String groups) throws RemoteException;

	public static abstract class Stub extends Binder implements SdkAcc {
	}
}
