/*
 * Declares the callbacks an account sends to its holder: registration state with retry
 * information, instant-message sending and receipt, new calls, and group-call responses, calls and
 * notices. Stub lets an implementation be a Binder itself.
 */
package rtc.sdk.aidl;

import android.os.Binder;
import android.os.RemoteException;

public interface AccNotify {
	void onRegister(int state, String info, int retry) throws RemoteException;

	void onSendIm(int result) throws RemoteException;

	void onReceiveIm(String from, String subject, String content) throws RemoteException;

	void onNewCall(SdkCall call) throws RemoteException;

	void onRspGroupCall(int result, String info) throws RemoteException;

	void onGroupCall(SdkCall call) throws RemoteException;

	void onNtyGroupCall(String info) throws RemoteException;

	public static abstract class Stub extends Binder implements AccNotify {
	}
}
