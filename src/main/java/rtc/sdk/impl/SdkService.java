/*
 * Android service that hosts the SDK. On creation it tracks the network, loads the native media
 * and SIP layers, and schedules a repeating wake-up alarm aimed at itself. Binding hands out a
 * SdkEnv stub that creates accounts. bindCount follows bound clients. When it reaches zero on a
 * service that has been started, the service stops itself. onDestroy then cancels the alarm and
 * tears down the native layers.
 */
package rtc.sdk.impl;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import jni.media.RtcMediaJava;
import jni.sip.JniLib;
import jni.util.Utils;

import rtc.sdk.aidl.SdkAcc;
import rtc.sdk.aidl.SdkEnv;
import rtc.sdk.common.SdkSettings;
import rtc.sdk.core.RtcNetwork;

public class SdkService extends Service {

    public PowerManager pm;
    public PowerManager.WakeLock wakeLock;
	RtcMediaJava mWebrtc = null;

    RtcNetwork mNetwork = new RtcNetwork();

    private String LOGTAG = "SdkService";
    public KeyguardManager mKeyguardManager = null;
    public KeyguardManager.KeyguardLock mKeyguardLock = null;

    private AlarmManager reLoginAlarm = null;
    private PendingIntent reLoginPI = null;

    /**
     * Raised by onBind and onRebind, lowered by onUnbind.
     */
    private int bindCount = 0;
    /**
     * Becomes true on the first onStart, which the alarm or a startService call delivers.
     */
    boolean bStart = false;
    /**
     * 1000 * 60 * 3 = 180000 ms, the alarm's repeat interval.
     */
    private final int WRITE_LOG_TIME = 1000 * 60 * 3;
	
    
    private SdkEnv.Stub mSdk = new SdkEnv.Stub(){

		@Override
		public SdkAcc createAccount() throws RemoteException {
			SdkAccImpl acc = new SdkAccImpl();
			// Listeners are wired before the stub leaves the service.
			acc.initListeners();
			return acc.mStub;
		} 
	
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mNetwork.initCurrentNetwork(this);

        initSDK();

        startAlarmMgr();
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Utils.PrintLog(Log.WARN, LOGTAG, "AlarmMgr startId:" + startId);
        // Marks the service as started, which lets the last unbind stop it.
        bStart = true;
    }

    public void onRebind(Intent intent) {
        bindCount++;

        Utils.PrintLog(Log.WARN, LOGTAG, "onRebind bindCount:" + bindCount);
        startAlarmMgr();

        super.onRebind(intent);
    }

    public boolean onUnbind(Intent intent) {
        bindCount--;
        Utils.PrintLog(Log.WARN, LOGTAG, "onUnbind: " + bindCount + "bStart:" + bStart);
        // E.g. two binds then two unbinds give 2, 1, 0; only the second unbind stops the service,
        // and only if bStart is true.
        if (bindCount == 0 && bStart) {
            Intent i = new Intent(this, SdkService.class);
            stopService(i);
        }

        return super.onUnbind(intent);
    }

    /** 启动闹钟 */
    private void startAlarmMgr() {
        Utils.PrintLog(Log.WARN, LOGTAG, "startAlarmMgr");

        // The PendingIntent and AlarmManager are built once; later calls only reschedule.
        if( reLoginAlarm == null ){
            Intent ni = new Intent(this, SdkService.class);
            reLoginPI = PendingIntent.getService(this, 0, ni, 0);
            // 登陆相关的闹钟设置
            reLoginAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }

        // The first fire is one second from now, then every three minutes, waking the device. Each
        // fire starts this service and so reaches onStart.
        reLoginAlarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + 1000, WRITE_LOG_TIME, reLoginPI);
    }

    public void stopAlarmMgr() {
        if (reLoginAlarm != null)
            reLoginAlarm.cancel(reLoginPI);

        // Cleared so that a later startAlarmMgr builds them anew.
        reLoginAlarm = null;
        reLoginPI = null;
    }
    @Override
    public void onDestroy() {
        Utils.PrintLog(Log.WARN, LOGTAG, "onDestroy");
        
        stopAlarmMgr();

        destroySDK();
        
        mNetwork.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
    	bindCount++;
        return mSdk;
    }

	void initSDK() {

		mWebrtc = new RtcMediaJava(this);
		// The media function table is loaded before JniLib.Init runs.
		mWebrtc.LoadFuncs(JniLib.MediaTable());         
        
		JniLib.Init(SdkSettings.getEnvSetting());
	}

	void destroySDK(){

		// Reverse of initSDK: the SIP layer is uninitialised before the media layer is released.
		JniLib.Uninit();
		mWebrtc.Release();
		mWebrtc = null;
	}
}
