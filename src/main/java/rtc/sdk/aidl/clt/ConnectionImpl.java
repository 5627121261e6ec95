/*
 * Wraps one remote call object behind the Connection interface: commands such as accept, DTMF,
 * mute and info go to the remote call while it is held. Call-state notifications come back through
 * the CallNotify stub and are turned into ConnectionListener callbacks. The constructor registers
 * that stub with the remote call, so events can arrive once construction returns. After disconnect
 * drops the remote call, every forwarding method does nothing and info returns null. A
 * RemoteException is printed and swallowed in every method.
 */
package rtc.sdk.aidl.clt;

import android.content.Context;
import android.os.RemoteException;

import rtc.sdk.aidl.CallNotify;
import rtc.sdk.aidl.SdkCall;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;

public class ConnectionImpl implements Connection {
    SdkCall mSdk;
    ConnectionListener mListener;

    public ConnectionImpl(SdkCall aidl, ConnectionListener listener) {
        mSdk = aidl;
        mListener = listener;
        try {
            // Field initializers run before the constructor body, so mNotify is already built here
            // even though it is declared further down.
            mSdk.setNotify(mNotify);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setIncomingListener(ConnectionListener listener) {
        // Each callback reads mListener when it fires, so a replaced listener receives only the
        // events that arrive after this call.
        mListener = listener;
    }

    @Override
    public void buildVideo(Object videoRemote) {
    }

    @Override
    public void accept(int type) {
        if (mSdk != null) {
            try {
                mSdk.accept(type);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void ignore() {
        // Only the listener is cleared: later ring, accept, close and fail events are dropped, but
        // the remote call is still held and not released.
        mListener = null;
    }

    @Override
    public void reject() {
        // There is no separate reject request to the remote side; rejecting releases the call
        // exactly as disconnect does.
        disconnect();
    }

    @Override
    public void disconnect() {
        if (mSdk != null) {
            try {
                mSdk.release();
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
            // The reference is cleared even when release threw, so later commands are skipped and
            // a second disconnect does nothing.
            mSdk = null;
        }
    }

    @Override
    public Object createVideoView(boolean bLocalView, Context context, boolean overlay) {
        return null;
    }

    @Override
    public Object createVideoPreviewView(Context context) {
        return null;
    }

    @Override
    public void setCamera(int camId) {
    }

    @Override
    public void sendDigits(char c) {
        if (mSdk != null) {
            try {
                mSdk.sendDTMF(c);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setMuted(Boolean disable) {
        if (mSdk != null) {
            try {
                // Maps true to 1 and false to 0; a null Boolean throws NullPointerException on
                // unboxing.
                mSdk.muteMic(disable ? 1 : 0);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String info() {
        if (mSdk != null) {
            try {
                return mSdk.getInfo();
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Null here covers both a released connection and a failed remote call.
        return null;
    }

    @Override
    public void ctbriVideoProcessing(int cmd, int codeRate, int fps) {

    }

    @Override
    public int takeRemotePicture(String pictureAddr) {
        return 0;
    }

    @Override
    public int fillSend(int flag) {
        return 0;
    }

    @Override
    public int setCameraAngle(int angle) {
        return 0;
    }

    @Override
    public int callRecordStart(String fileAddr) {
        return 0;
    }

    @Override
    public int callRecordStop() {
        return 0;
    }

    @Override
    public void resetVideoViews() {
    }

    @Override
    public long getCallDuration(){
        return 0;
    }

    /**
     * Each callback checks mListener at delivery time, so events arriving while no listener is set
     * are simply lost.
     */
    CallNotify.Stub mNotify = new CallNotify.Stub() {
        @Override
        public void onRing() throws RemoteException {
            if (mListener != null) {
                mListener.onConnecting();
            }
        }

        @Override
        public void onAccept() throws RemoteException {
            if (mListener != null) {
                mListener.onConnected();
            }
        }

        @Override
        public void onClose() throws RemoteException {
            if (mListener != null) {
                // A normal close is reported as code 200, while onFail passes the remote code
                // through, so onFail(200) looks the same to the listener.
                mListener.onDisconnected(200);
            }
        }

        @Override
        public void onFail(int code) throws RemoteException {
            if (mListener != null) {
                mListener.onDisconnected(code);
            }
        }
    };

}
