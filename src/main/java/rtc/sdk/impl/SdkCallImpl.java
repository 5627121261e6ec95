/*
 * Wraps one RTC call for a remote client. The inner stub maps each request onto the call. The call
 * also registers itself as its own connection listener, so its state changes reach the client's
 * CallNotify in mApp. Ringing or connecting with no callback, or with one that cannot be notified,
 * tears the call down. A disconnect reports once and then drops the callback.
 */
package rtc.sdk.impl;

import android.os.RemoteException;

import rtc.sdk.aidl.CallNotify;
import rtc.sdk.aidl.SdkCall;
import rtc.sdk.core.RtcCall;
import rtc.sdk.iface.ConnectionListener;

public class SdkCallImpl extends RtcCall implements ConnectionListener{

    CallNotify mApp = null;
    
    class SdkCallStub extends SdkCall.Stub{

        @Override
        public void setNotify(CallNotify app) throws RemoteException {
            mApp = app;
        }

        @Override
        public int accept(int callType) throws RemoteException {
            // Returns 0 no matter how the accept went.
            SdkCallImpl.this.accept(callType);
            return 0;
        }

        @Override
        public void hangup() throws RemoteException {
            SdkCallImpl.this.disconnect();
        }

        @Override
        public void release() throws RemoteException {
            // Release is a hangup followed by dropping the callback.
            hangup();
            mApp = null;
        }

        @Override
        public String getInfo() throws RemoteException {
            return info();
        }

        @Override
        public void sendDTMF(int ch) throws RemoteException {
            // The int is narrowed to a char code, e.g. 35 becomes '#'.
            sendDigits((char) ch);
        }

        @Override
        public void muteMic(int bmute) throws RemoteException {
            // Any nonzero value mutes, e.g. 1 gives true and 0 gives false.
            setMuted((bmute!=0));
        }
    }

    public SdkCall.Stub mStub = new SdkCallStub();
    
    //----------------------------------------------------------------------------

	public SdkCallImpl(){
		// The call listens to itself, so the on* methods below receive its own events.
		super.setIncomingListener(this);		
	}

    // Without a listener, or if notifying it fails, the call is dropped.
    @Override
    public void onConnecting() {
        if (mApp != null) {
            try {
                mApp.onRing();
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        super.disconnect();
    }

    @Override
    public void onConnected() {
        if (mApp != null) {
            try {
                mApp.onAccept();
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        super.disconnect();
    }

    @Override
    public void onDisconnected(int dlgStat) {
        if (mApp != null) {
            try {
                mApp.onFail(dlgStat);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // After the failure report the callback is gone; the client must call setNotify again
            // to hear more.
            mApp = null;
        }
    }

    /** 远端视频采集通知 */
    @Override
    public void onVideo() {
    }

    @Override
    public void onNetStatus(int event, String msg) {
    }
}
