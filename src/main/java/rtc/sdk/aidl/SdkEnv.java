package rtc.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * What SdkService hands to a bound client.
 */
public interface SdkEnv {
	SdkAcc createAccount() throws RemoteException;

	public static abstract class Stub extends Binder implements SdkEnv {
		/**
		 * The service runs in the client's process, so the binder is the Stub itself.
		 */
		public static SdkEnv asInterface(IBinder binder) {
			// Any binder that is not an SdkEnv, null included, gives null.
			return binder instanceof SdkEnv ? (SdkEnv) binder : null;
		}
	}
}
