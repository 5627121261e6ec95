/*
 * Wraps a remote account as both a Device and a GroupMgr. The constructor hooks up the AccNotify
 * stub and registers the account under the given name; unlike the other methods, it lets
 * RemoteException reach the caller. connect asks the account for a new remote call and wraps it in
 * ConnectionImpl. Account events flow back through mNotify: registration state, IMs and new calls
 * go to the DeviceListener, group events go to the GroupCallListener. Incoming calls or group
 * sessions that no listener claims are hung up and released.
 */
package rtc.sdk.aidl.clt;

import android.os.RemoteException;

import rtc.sdk.aidl.AccNotify;
import rtc.sdk.aidl.SdkAcc;
import rtc.sdk.aidl.SdkCall;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;
import rtc.sdk.iface.GroupMgr;

public class DeviceImpl implements Device, GroupMgr {
    SdkAcc mSdk = null;
    DeviceListener mListener = null;

    public DeviceImpl(SdkAcc aidl, String name, DeviceListener listener) throws RemoteException {
        mListener = listener;
        mSdk = aidl;
        // The notify stub is set before registerFull, so a registration state reported for this
        // registration has a receiver.
        mSdk.setNotify(mNotify);
        mSdk.registerFull(name);
    }

    @Override
    public void setDeviceListener(DeviceListener listener) {
        mListener = listener;
    }

    @Override
    public void release() {
        if (mSdk != null) {
            try {
                disConnectAll();
                mSdk.release();
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void disConnectAll() {
    }

    @Override
    public Connection connect(String peer, ConnectionListener listener) {
        if (mSdk != null) {
            try {
                // The new ConnectionImpl registers its own notify stub on the remote call and gets
                // the caller's listener directly; null comes back when the account is gone or the
                // remote call fails.
                return new ConnectionImpl(mSdk.newCall(peer), listener);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public GroupMgr getGroup() {
        // The device is its own group manager, so group calls use the same account and share
        // mGVListener.
        return this;
    }

    @Override
    public int queryStatus(String number) {
        return 0;
    }

    @Override
    public int sendIm(String peer, String chatid, String message) {
        return 0;
    }

    @Override
    public int groupCall(int type, String groupid) {
        if (mSdk != null) {
            try {
                // A return of 0 only means the request reached the account without a
                // RemoteException; -1 covers a missing account or a remote failure.
                mSdk.optGroupCall(type, groupid);
                return 0;
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public void setGroupCallListener(GroupCallListener listener) {
        mGVListener = listener;
    }

    /**
     * Read by the group callbacks in mNotify at delivery time; while it is null, incoming group
     * sessions are hung up.
     */
    GroupCallListener mGVListener = null;

    AccNotify.Stub mNotify = new AccNotify.Stub() {
        @Override
        public void onRegister(int state, String info, int retry) throws RemoteException {
            if (mListener != null) {
                // Only the state is forwarded; info and retry are dropped.
                mListener.onDeviceStateChanged(state);
            }
        }

        public void onSendIm(int result) throws RemoteException {
            if (mListener != null) {
                mListener.onSendIm(result);
            }

        }

        public void onReceiveIm(String from, String subject, String content) throws RemoteException {
            if (mListener != null) {
                mListener.onReceiveIm(from, subject, content);
            }

        }

        @Override
        public void onNewCall(SdkCall item) throws RemoteException {
            if (mListener != null) {
                // The wrapper starts with a null listener, so the receiver must call
                // setIncomingListener to get call events; events before that are dropped.
                mListener.onNewCall(new ConnectionImpl(item, null));
            }
            else {
                // With no device listener nobody could answer, so the call is hung up before its
                // remote object is released.
                item.hangup();
                item.release();
            }
        }

        public void onRspGroupCall(int result, String info) throws RemoteException {
            if (mGVListener != null) {
                mGVListener.onResponse(result, info);
            }
        }

        public void onGroupCall(SdkCall session) throws RemoteException {
            if (mGVListener != null) {
                mGVListener.onCreate(new ConnectionImpl(session, null));
            }
            else {
                // As in onNewCall, the unclaimed group session is hung up and released.
                session.hangup();
                session.release();
            }

        }

        public void onNtyGroupCall(String info) throws RemoteException {
            if (mGVListener != null) {
                mGVListener.onNotify(info);
            }

        }

    };
}
