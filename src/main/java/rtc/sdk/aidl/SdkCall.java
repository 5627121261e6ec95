/*
 * Declares the binder-side call: its notify target, accepting with a type, hangup, release, info
 * text, DTMF digits and microphone muting.
 */
package rtc.sdk.aidl;

import android.os.Binder;
import android.os.RemoteException;

public interface SdkCall {
	void setNotify(CallNotify notify) throws RemoteException;

	int accept(int type) throws RemoteException;

	void hangup() throws RemoteException;

	void release() throws RemoteException;

	String getInfo() throws RemoteException;

	void sendDTMF(int ch) throws RemoteException;

	void muteMic(int mute) throws RemoteException;

	public static abstract class Stub extends Binder implements SdkCall {
	}
}
