/*
 * Entry point that binds to SdkService and reaches the SDK through the SdkEnv interface obtained
 * from the binder. initialize only starts the bind and returns at once. The interface becomes
 * available in onServiceConnected, which reports onInit(0); until then isInitialized is false and
 * createDevice returns null. A lost service clears the interface and reports onInit(-1). Devices
 * come from SdkEnv.createAccount and are wrapped in DeviceImpl.
 */
package rtc.sdk.aidl.clt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;

import rtc.sdk.aidl.SdkEnv;
import rtc.sdk.iface.ClientListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.RtcClient;
import rtc.sdk.impl.SdkService;

public class RtcClientImpl implements RtcClient {
    Context mCtx = null;
    ClientListener mListener;
    SdkEnv mSdk;

    public RtcClientImpl() {

    }

    @Override
    public int initialize(Context ctx, ClientListener listener) {
        mCtx = ctx;
        mListener = listener;
        // BIND_AUTO_CREATE starts the service if it is not running; the boolean result of
        // bindService is not checked.
        ctx.bindService(new Intent(ctx, SdkService.class), mConnection, Context.BIND_AUTO_CREATE);

        // 1 is returned whether or not the bind succeeded; readiness is reported later through
        // onInit.
        return 1;
    }

    @Override
    public boolean isInitialized() {
        return mSdk != null;
    }

    @Override
    public Device createDevice(String name, DeviceListener listener) {
        if (isInitialized()) {
            try {
                // The DeviceImpl constructor also makes remote calls (setNotify, registerFull), so
                // a failed registration lands in this catch and yields null.
                return new DeviceImpl(mSdk.createAccount(), name, listener);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void release() {
        if (mSdk != null) {
            // Unbinding only when connected; a bind still pending when release is called is never
            // unbound. mSdk is cleared, so a second release does nothing.
            mCtx.unbindService(mConnection);
            mSdk = null;
        }
        // Clearing the listener means a late onServiceConnected or onServiceDisconnected no longer
        // calls onInit.
        mCtx = null;
        mListener = null;
    }

    @Override
    public void enableLog(String path) {
    }

    @Override
    public int enableSpeaker(AudioManager am, Boolean enable) {
        return 0;
    }

    @Override
    public void setAudioCodec(int codec) {
    }

    @Override
    public void setVideoAttr(int attr) {
    }

    @Override
    public void setVideoAdapt(int adapt) {
    }

    @Override
    public void setVideoCodec(int codec) {
    }

    @Override
    public int getAudioCodec() {
        return 0;
    }

    @Override
    public int getVideoCodec() {
        return 0;
    }

    @Override
    public boolean isHighResolutionSupported() {
        return false;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // asInterface returns the service's local object when it runs in this process, or a
            // proxy otherwise.
            mSdk = SdkEnv.Stub.asInterface(binder);
            if (mListener != null) {
                mListener.onInit(0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this when the service process dies but keeps the binding, so
            // onServiceConnected may later fire again and report onInit(0).
            mSdk = null;
            if (mListener != null) {
                mListener.onInit(-1);
            }
        }
    };
}
