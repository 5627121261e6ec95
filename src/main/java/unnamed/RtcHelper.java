/*
 * Central state for the RTC client, the device, and the call and group connections, shared with
 * the listener classes that update its fields. Callers first set the user and the Cordova callback
 * with setUserContext, then call initialize, which registers the token receiver and creates the
 * client; ClientInitListener later sets initialized. registerSip builds a device from the app id,
 * password and user id, after which DeviceStateListener and GroupCallListenerImpl fill groupMgr
 * and the connections. Token fetching runs on one lazily started HandlerThread and hands its
 * result back as a package-local broadcast. Incoming calls and group calls are rejected while
 * either connection is held.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import jni.http.HttpManager;
import jni.http.HttpResult;
import jni.http.RtcHttpClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.clt.RtcClientImpl;
import rtc.sdk.common.RtcConst;
import rtc.sdk.common.SdkSettings;
import rtc.sdk.core.RtcRules;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;
import rtc.sdk.iface.GroupMgr;
import rtc.sdk.iface.RtcClient;

public class RtcHelper
{
    private static final String TAG = "RTCHelper";
    private static RtcHelper instance;
    public static String appId = "YOUR_APP_ID";//********************************请修改为您注册得到的appId********************************
    public static String appSecret = "YOUR_APP_SECRET";//********************************请修改为您注册得到的appSecret**************************
    static Context appContext;
    
    public Connection getGroupConnection() {
		return groupConnection;
	}
    /**
     * Set by GroupCallListenerImpl.onCreate and cleared by GroupConnectionListener on disconnect.
     */
    public Connection groupConnection;
    /**
     * True from a stored incoming call until acceptCall.
     */
    boolean incomingCall = false;
    /**
     * Passed to the device settings as srtp.mode when registerSip builds a device.
     */
    public int srtpMode = 2;
    HandlerThread workThread = null;
    Handler workHandler = null;
    private AudioManager audioManager;

    /**
     * Set true by ClientInitListener on success; set false when init fails or registerSip drops
     * the client. RestartLoginTask waits on it.
     */
    boolean initialized;
    /**
     * Static, so the latest setUserContext call decides which Cordova callback gets init and token
     * results.
     */
    static CallbackContext callbackContext;
    

    public static RtcHelper getInstance()
    {
        if(instance == null)
        {
            instance = new RtcHelper();
        }

        return instance;
    }
    
    public void setUserContext(String userId,CallbackContext callbackContext)
    {
        RtcHelper.userId = userId;
        // Must run before initialize or fetchToken, since both report through this callback.
        RtcHelper.callbackContext = callbackContext;
    }

    /**
     * Registers tokenReceiver on each call. Calling it twice without release registers the
     * receiver twice. The receiver takes no broadcasts from other apps: from Android 13 on it is
     * not exported, before that a sender must hold this app's signature permission.
     */
    public void initialize(Context context)
    {
        appContext = context;
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter("com.galralix.jkly.get_token");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(tokenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(tokenReceiver, filter, appContext.getPackageName() + ".permission.TOKEN", null);
        }
        // An already initialized client is reported as a success at once; otherwise init starts
        // and ClientInitListener reports the result later.
        if (client != null && this.initialized && client.isInitialized())
        {
            callbackContext.success("RTCClient Init success");
        }
        else
        {
            initRtcClient();
        }
    }

    public void restartLogin()
    {
        // Runs on the work thread because the task may wait for init and fetchToken waits for its
        // HTTP result.
        postToWorkThread(new RestartLoginTask(this));
    }

    public boolean postToWorkThread(Runnable runnable)
    {
        LOG.d(TAG, "run: post2WorkRunnable");
        // Returns false when the handler cannot queue the task.
        return getWorkHandler().post(runnable);
    }

    public Handler getWorkHandler()
    {
        LOG.d(TAG, "run: getWorkHandler");
        if (this.workHandler != null)
        {
            return this.workHandler;
        }
        // The handler and its thread are made once and reused, so posted tasks run one at a time,
        // in order.
        this.workHandler = new Handler(getWorkLooper());

        return this.workHandler;
    }


    public Looper getWorkLooper()
    {
        LOG.d(TAG, "run: getWorkLooper");
        if (workThread == null)
        {
            workThread = new HandlerThread("Rtcclient_WorkThread");
            LOG.d(TAG, "run: new thread");
            workThread.start();
            LOG.d(TAG, "run: new thread start");
        }

        // HandlerThread.getLooper waits until the started thread has prepared its looper.
        return workThread.getLooper();
    }

    RtcClient client;
    /**
     * Makes at most one client; init reports asynchronously to ClientInitListener, so the returned
     * client may not be ready yet.
     */
    private RtcClient initRtcClient() {
        if (client == null) {
            client = new RtcClientImpl();
            client.initialize(RtcHelper.getInstance().appContext, new ClientInitListener(this));
        }
        return client;
    }
    
    Connection callConnection;
    Device device;
    GroupMgr groupMgr;

    /**
     * Built during construction, so it binds to the looper of the thread that first calls
     * getInstance.
     */
    Handler handler = new RtcHandler(this);

    DeviceListener deviceListener = new DeviceStateListener(this);
    GroupCallListener groupCallListener = new GroupCallListenerImpl(this);
    ConnectionListener groupConnectionListener = new GroupConnectionListener(this);

    public void registerSip(String password)
    {

        LOG.i(TAG, "disposeSipRegister");
        // Any previous device is released first, so each call leaves at most one device.
        if (device != null) {
            device.release();
            device = null;
        }
        // A null or empty password tears down the client instead of registering.
        if (password == null || password.equals("")) {
            if (client != null) {
                client.release();
            }
            client = null;
            this.initialized = false;
            return;

        }

        try
        {
            JSONObject jargs = SdkSettings.defaultDeviceSetting();
            jargs.put("acc.appid", appId);
            jargs.put("acc.pwd", password);
            jargs.put("acc.user", userId);
            jargs.put("acc.type", RtcConst.UEType_Current);
            jargs.put("srtp.mode", srtpMode);
            if (client != null) {
                LOG.i(TAG, "disposeSipRegister: mClt != null");
                device = client.createDevice(jargs.toString(), deviceListener);
            } else {
                // With no client, a new one is created and its init started before the device is
                // requested.
                device = initRtcClient().createDevice(jargs.toString(), deviceListener);
            }
            // A failed device creation also drops the client, so the next initialize builds a new
            // one.
            if (device == null)
            {
                client.release();
                client = null;
                this.initialized = false;
            }
        }
        catch ( JSONException e )
        {
            LOG.e(TAG, "set json jargs failed:", e);
        }
    }

    private CallStateListener listener;

    private static String userId = "";


    /**
     * Requests a capability token for the current userId with the app id and secret. On success it
     * broadcasts what=1004 with the token; on any failure it broadcasts what=1003 with a reason.
     */
    public void fetchToken()
    {
        LOG.i(TAG, "restGetToken: start");

        HttpManager httpClt = HttpManager.getInstance();
        JSONObject postbody = httpClt.CreateTokenJson(0, userId, RtcHttpClient.grantedCapabiltyID, "");
        HttpResult httpRet = httpClt.getCapabilityToken(postbody, RtcHelper.appId, RtcHelper.appSecret);
        JSONObject jsonRet = (JSONObject) httpRet.getObject();

        // A missing response or a null code counts as failure; only code "0" yields the token.
        if (jsonRet != null && !jsonRet.isNull("code"))
        {
            String capaToken = "";
            String reason = "";
            String code = "";
            try
            {
                code = jsonRet.getString("code");
                reason = jsonRet.getString("reason");
                if (code != null && code.equals("0"))
                {
                    //获取token成功
                    capaToken = jsonRet.getString("capabilityToken");
                    LOG.d(TAG, "获取token成功 userid:" + userId);
                    RtcHelper.getInstance().onStatusReport("rtc_token", capaToken);
                    returnValueBroadcast(1004, capaToken);
                }
                else
                {
                    // Only this non-zero-code branch also fails the Cordova callback; the other
                    // failure paths only broadcast.
                    callbackContext.error("获取token错误");
                    LOG.d(TAG, "获取token错误 原因:" + reason + "code:" + code);
                    returnValueBroadcast(1003, reason);
                }
            }
            catch (JSONException e)
            {
                LOG.e(TAG, "获取token失败", e);
                returnValueBroadcast(1003, "获取token失败" + ":" + httpRet.getErrorMsg());
                LOG.d(TAG, "restGetToken: 获取token错误 httpresult:" + httpRet.toString());
            }
        }
        else
        {
            LOG.d(TAG, "获取token错误 httpresult:" + httpRet.toString());
            returnValueBroadcast(1003, "获取token失败" + ":" + httpRet.getErrorMsg());
        }
    }

    /**
     * The value travels under the extra key "arg2". Receivers of this action must read that key.
     * Only this app gets the broadcast.
     */
    private void returnValueBroadcast(int what, String value)
    {
        LOG.i(TAG, "returnValueBroadcast: ");
        // Uses the same action that tokenReceiver is registered for in initialize.
        Intent intent = new Intent("com.galralix.jkly.get_token");
        intent.putExtra("what", what);
        intent.putExtra("arg2", value);
        intent.setPackage(appContext.getPackageName());
        appContext.sendBroadcast(intent);
    }

    private BroadcastReceiver tokenReceiver = new TokenReceiver(this);

    public void onStatusReport(String fromName, String status)
    {

    }

    /**
     * Parses uri, t and ci from the call info and broadcasts them as callNumber, callType and
     * callInfo; a missing key throws JSONException, which is only logged.
     */
    void onIncomingCall(Connection conn)
    {


        try
        {
            JSONObject jinfo = new JSONObject(conn.info().toString());
            String uri = jinfo.getString("uri");
            int ver = jinfo.getInt("t");
            String ci = jinfo.getString("ci");

            Intent intent = new Intent("com.galralix.jkly.incall_reviever");
            intent.putExtra("callNumber", uri); 
            intent.putExtra("callInfo", ci); 
            intent.putExtra("callType", ver); 
            appContext.sendBroadcast(intent);
        }
        catch (JSONException e)
        {
            LOG.e(TAG, "onIncomingCall: ", e);
        }
    }

    public void makeCall(String userId, String name, String telNumber, String ci, int media, ConnectionListener callback)
    {
        // The target user here is the parameter, not this helper's static userId.
        String uri = RtcRules.UserToRemoteUri_new(userId, RtcConst.UEType_Any);
        // For example, name "A", telNumber "555" and ci "x" give "A;555;x".
        String cistr = name + ";" + telNumber + ";" + ci;

        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("uri", uri);
            jobj.put("t", media);
            jobj.put("ci", cistr);

            // Without a registered device no call is placed.
            if(device == null) {
                LOG.d(TAG, "makeCall: mAcc == null");
                return;
            }
            // The caller's listener gets this call's events, not callConnectionListener, and the
            // new connection replaces any stored one.
            callConnection = device.connect(jobj.toString(), callback);
        }
        catch (JSONException e)
        {
            LOG.e(TAG, "makeCall: 发起视频失败", e);
        }
    }

    ConnectionListener callConnectionListener = new CallConnectionListener(this);

    public void acceptCall(int mode)
    {
        if(callConnection != null)
        {
            incomingCall = false;
            callConnection.accept(mode);
        }
    }

    public void hangUp()
    {
        if (callConnection != null)
        {
            callConnection.disconnect();
            callConnection = null;
        }
    }

    public void release()
    {
        // Requires initialize to have run, since appContext is dereferenced; this disconnects the
        // call and releases the device but keeps the client.
        if (callConnection != null)
        {
            callConnection.disconnect();
            callConnection = null;
        }

        if (device != null)
        {
            device.release();
            device = null;
        }

        appContext.unregisterReceiver(tokenReceiver);
        appContext = null;
    }

    public interface CallStateListener{
        void onCallHungUp();
        void onCallFailed(int code);
        void onCallAnswered();
        void onCallConnected();
    }
    
    public GroupMgr getGroupMgr()
    {
    	return groupMgr;
    }
    
    public Connection getCallConnection()
    {
    	return callConnection;
    }

    public void setCallStateListener(CallStateListener listener){
        this.listener = listener;
    }

    public RtcClient getClient()
    {
        return client;
    }
    
    void setSpeakerEnabled(boolean bSpeaker)
    {
        LOG.i("RTCHelper", "enableSpeaker" + " bSpeaker:" + bSpeaker);
        // client must already exist, created by initialize or registerSip.
        client.enableSpeaker(audioManager, bSpeaker);
    }

}
