/*
 * Exposes one RTC account to a remote client through a binder stub, and relays account events back
 * to a callback that the client supplies. Each request on the inner stub becomes a call on the
 * outer account. The device and group-call listeners, installed by initListeners, forward events
 * to the callback in mApp. mApp is shared by all of these: setNotify sets it, release clears it,
 * and every listener checks it for null first. Calls made by the account are cast to SdkCallImpl
 * so that their stubs can be handed to the client.
 */
package rtc.sdk.impl;

import android.os.RemoteException;

import rtc.sdk.aidl.AccNotify;
import rtc.sdk.aidl.SdkAcc;
import rtc.sdk.aidl.SdkCall;
import rtc.sdk.core.RtcAccount;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;

public class SdkAccImpl extends RtcAccount{

    /**
     * Set by setNotify and cleared by release; while it is null, the listeners forward nothing.
     */
    AccNotify mApp = null;
    
    class SdkAccStub extends SdkAcc.Stub{


        @Override
        public boolean registerFull(String conf) throws RemoteException {
            // Returns true without looking at any outcome of initAccount.
            initAccount(conf);
            return true;
        }

        @Override
        public void release() throws RemoteException {
            // The account is released first, then the callback and stub references are dropped, so
            // the listeners stop forwarding events.
            SdkAccImpl.this.release();
            mApp = null;
            mStub = null;
        }

        @Override
        public void setNotify(AccNotify app) throws RemoteException {
            mApp = app;
        }

        @Override
        public SdkCall newCall(String uiDest) throws RemoteException {
            // The cast requires connect to produce an SdkCallImpl; the client gets that call's
            // stub to control it.
            SdkCallImpl sdkcall = (SdkCallImpl) connect(uiDest, null);
            return sdkcall.mStub;
        }

        @Override
        public void hangupAll() throws RemoteException {
            SdkAccImpl.this.disConnectAll();
        }

        public void optGroupCall(int optype, String uiGroups)
                throws RemoteException {
            mRest.groupCall(optype, uiGroups);
        }
        
    }

    /**
     * One stub per account; SdkService returns it from createAccount.
     */
    SdkAcc.Stub mStub = new SdkAccStub();
    
    //----------------------------------------------------------------
    
    DeviceListener mDLListener = new DeviceListener(){

        @Override
        public void onQueryStatus(int stat, String desc) {
            
        }

        @Override
        public void onDeviceStateChanged(int dstat) {
            if( mApp!= null ){
                try {
                    // A device state change is reported as a registration result, with an empty
                    // description and a fixed code of 200.
                    mApp.onRegister(dstat, "", 200);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSendIm(int res) {
            if( mApp != null ){
                try {
                    mApp.onSendIm(res);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onReceiveIm(String uiFrom, String uiMsgID, String cont) {
            if( mApp != null ){
                try {
                    mApp.onReceiveIm(uiFrom, uiMsgID, cont);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onNewCall(Connection newconn) {
            if( mApp != null ){
                try {
                    // The stub, not the call object, crosses the binder, so the connection must be
                    // an SdkCallImpl.
                    SdkCallImpl callimpl = (SdkCallImpl) newconn;
                    mApp.onNewCall(callimpl.mStub);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            else{
                //disconnect incoming.
                newconn.disconnect();
            }
        }};

    GroupCallListener mGVListener = new GroupCallListener() {

        @Override
        public void onResponse(int iRet, String uiGroup) {
            if( mApp != null ){
                try {
                    mApp.onRspGroupCall(iRet, uiGroup);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCreate(Connection newconn) {
            if( mApp != null ){
                try {
                    SdkCallImpl callimpl = (SdkCallImpl)newconn;
                    mApp.onGroupCall(callimpl.mStub);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    
                    // The group call is dropped only when notifying fails; with no callback it is
                    // left as is, unlike onNewCall.
                    newconn.disconnect();
                }
            }
        }

        @Override
        public void onNotify(String uiCont) {
            if( mApp != null ){
                try {
                    mApp.onNtyGroupCall(uiCont);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }};

    //----------------------------------------------------------------------
    
    public void initListeners(){
        // Must run before the stub is handed out, otherwise events go nowhere; SdkService calls it
        // right after construction.
        setDeviceListener(mDLListener);
        mRest.setGroupCallListener(mGVListener);
    }
}
