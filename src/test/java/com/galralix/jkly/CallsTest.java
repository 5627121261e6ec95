/*
 * Drives the TyRtc plugin's video calls end to end under Robolectric. Each test starts the app
 * through the AppStart rule, restarts the CallRestServer switchboard, and reads the page-facing
 * answers from Recorder callbacks: messages is the long-lived receiveVideoMessage channel read by
 * status(), and each other plugin call gets its own Recorder. Peer objects sign further accounts
 * into the same switchboard straight through the SDK, so the tests can play the other party. Call
 * screens started by the plugin are built by hand from the recorded intents, and idle() advances
 * the main looper's clock past ring and tone timeouts. The later tests check single SDK pieces
 * outside a call.
 */
package com.galralix.jkly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galralix.jkly.plugin.RTCPlugin.util.XCRoundImageView;
import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;
import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoOutActivity;
import com.galralix.jkly.plugin.RTCPlugin.video.service.RTCInCallNotifyReciever;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import jni.http.HttpManager;
import jni.http.RtcHttpClient;
import jni.sip.Call;
import jni.sip.JniLib;
import jni.util.PropertiesUtil;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid;

import rtc.sdk.clt.DeviceImpl;
import rtc.sdk.clt.RtcClientImpl;
import rtc.sdk.common.RtcConst;
import rtc.sdk.common.UuID;
import rtc.sdk.core.RtcCall;
import rtc.sdk.core.RtcNetwork;
import rtc.sdk.core.RtcRules;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.impl.SdkService;
import rtc.server.CallRestServer;
import unnamed.RtcHelper;

/**
 * The video calls, from the TyRtc plugin as the page calls it; the other party is a second
 * account on the call switchboard, driven here.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Read once when the class initialises; setUp writes it back into RtcHelper.appSecret so that
     * a test which replaces the secret does not carry it into the next test.
     */
    private static final String SECRET = RtcHelper.appSecret;
    /** Each sound plays this long; longer than the switchboard's 60 s ring, as a looping one never ends here. */
    private static final int RING_MS = 70 * 1000;
    @Rule
    public final AppStart start = new AppStart();
    private Application app;
    private CordovaPlugin plugin;
    /**
     * The receiveVideoMessage callback, kept for the whole test; status() and the
     * results.isEmpty() checks read its queued results.
     */
    private Recorder messages;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives the device-id code a value;
        // aDeviceWithoutAndroidIdStillGetsAnId clears it again to reach the other path.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Granted up front so that the permission checks in the plugin and call screens pass under
        // Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the singleton cleared, RtcHelper.getInstance builds a fresh helper, so no client or
        // connection leaks in from an earlier test.
        setStatic(RtcHelper.class, "instance", null);
        RtcHelper.appSecret = SECRET;
        // Resets the native call layer that an earlier test may have left initialised, before the
        // switchboard starts again.
        JniLib.Uninit();
        // uploads is a static queue shared by all tests; clearing it means a later poll only sees
        // stats posted in this test.
        CallRestServer.uploads.clear();
        // Started with the same id and secret the helper uses, so the token request succeeds.
        // After wrongAppCredentials swaps the secret, the request fails.
        CallRestServer.start(RtcHelper.appId, RtcHelper.appSecret);
        // Makes the capture layer report a camera, so a call's local video can be set up without
        // real hardware.
        VideoCaptureDeviceInfoAndroid.bHaveCamera = true;
        // Every MediaPlayer source reports RING_MS as its duration; see the comment on RING_MS.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(RING_MS, 0));
        Intent bind = new Intent(app, SdkService.class);
        // Robolectric hands a bound ServiceConnection only the binder registered for that intent;
        // here it is the binder of an SdkService created by hand.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, SdkService.class),
                Robolectric.buildService(SdkService.class).create().get().onBind(bind));
        // Launching KYMH creates KYMH.mWebView and its plugin manager, which plugin() and every
        // Recorder below need.
        start.start();
        plugin = start.plugin("TyRtc");
        messages = new Recorder(KYMH.mWebView);
        // Subscribing comes first, so that statuses sent during login and calls land on this
        // callback.
        plugin.execute("receiveVideoMessage", new JSONArray(), messages);
        PluginResult ready = messages.next();
        // keepCallback must be set, or the channel would close after this first answer and later
        // statuses would be lost.
        assertTrue(ready.getKeepCallback());
        assertEquals("initSuccess", new JSONObject(ready.getMessage()).getString("result"));
    }

    /**
     * Writes a private static field by reflection; value may be null, as for the singleton and
     * cached ids.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Signs "alice" in; returns the login callback, which has had the init success. */
    private Recorder login() throws Exception {
        Recorder login = new Recorder(KYMH.mWebView);
        plugin.execute("login", new JSONArray().put("alice"), login);
        // The login callback's first result is the client init; callers read any later result,
        // such as the token error, from the returned recorder.
        PluginResult init = login.next();
        assertEquals(PluginResult.Status.OK.ordinal(), init.getStatus());
        assertEquals("RTCClient Init success", init.getStrMessage());
        return login;
    }

    private void signedIn() throws Exception {
        login();
        // A successful sign-in is reported on the message channel, not on the login callback.
        assertEquals("LOGINSUCESS", status().getString("status"));
    }

    /** The next status object sent on the message channel. */
    private JSONObject status() throws Exception {
        PluginResult r = messages.next();
        assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());
        // The status is JSON held as a string in TyMessage inside the JSON message, so it is
        // parsed twice; {"TyMessage":"{\"status\":\"call\"}"} yields {"status":"call"}.
        return new JSONObject(new JSONObject(r.getMessage()).getString("TyMessage"));
    }

    private static void idle(int seconds) {
        // With a duration, idleMainLooper advances the looper's clock and runs each task that
        // falls due. idle(61) therefore passes the switchboard's 60 s ring at once, without
        // waiting.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next component of that class that the program started, passing over the others. */
    private static Intent next(Supplier<Intent> started, Class<?> cls) {
        // Each get() removes the intent from the shadow's queue, so intents of other classes
        // passed over here are gone for later calls; a null means the queue is empty.
        for (Intent i = started.get(); i != null; i = started.get()) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        throw new AssertionError("nothing started for " + cls.getSimpleName());
    }

    /** Places the page's video call to callee and opens the call screen it starts. */
    private RTCVideoOutActivity video(String callee) throws Exception {
        Recorder video = new Recorder(KYMH.mWebView);
        // The first argument is the callee; the rest are the call details that bob's new-call
        // event shows.
        plugin.execute("video", new JSONArray().put(callee).put("Alice").put("1").put("").put("Bob").put("0").put(""), video);
        assertEquals(PluginResult.Status.OK.ordinal(), video.next().getStatus());
        // The plugin only starts the call screen by intent; Robolectric records it rather than
        // launching it, so the test builds the activity from that intent.
        Intent i = next(shadowOf(app)::getNextStartedActivity, RTCVideoOutActivity.class);
        RTCVideoOutActivity out = Robolectric.buildActivity(RTCVideoOutActivity.class, i).setup().get();
        // Runs what the screen posted while it was set up, so the ring player and call state exist
        // before the test looks.
        ShadowLooper.idleMainLooper();
        return out;
    }

    /** The in-call screen that a call to alice brings up, through the receiver and its service. */
    private RTCVideoInActivity incoming() {
        // Lets the incoming call reach RTCInCallNotifyReciever, which starts NotifyService; the
        // service, and then the screen it starts, are built from the recorded intents.
        ShadowLooper.idleMainLooper();
        Intent s = next(shadowOf(app)::getNextStartedService, RTCInCallNotifyReciever.NotifyService.class);
        // Runs onStartCommand with flags 0 and start id 1, as a first start would.
        Robolectric.buildService(RTCInCallNotifyReciever.NotifyService.class, s).create().startCommand(0, 1);
        Intent i = next(shadowOf(app)::getNextStartedActivity, RTCVideoInActivity.class);
        return Robolectric.buildActivity(RTCVideoInActivity.class, i).setup().get();
    }

    /** A second account on the switchboard, signed in with its own capability token. */
    static final class Peer implements DeviceListener, ConnectionListener {
        /**
         * Every recorded listener callback becomes one string here, such as "state 200", "ringing"
         * or "disconnected 603"; next() hands them out in arrival order.
         */
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        final DeviceImpl device = new DeviceImpl();
        Connection call;

        Peer(String user) throws Exception {
            // The peer's password is a capability token fetched from the switchboard with the
            // app's id and secret.
            HttpManager http = HttpManager.getInstance();
            JSONObject token = (JSONObject) http.getCapabilityToken(http.CreateTokenJson(0, user,
                    RtcHttpClient.grantedCapabiltyID, ""), RtcHelper.appId, RtcHelper.appSecret).getObject();
            // initAccount sets these statics to this account's; alice's REST calls keep hers
            String[] own = { RtcHttpClient.APPLICATIONID, RtcHttpClient.capabailityToken, RtcHttpClient.accoutId };
            device.init(new JSONObject().put("acc.appid", RtcHelper.appId).put("acc.user", user)
                    .put("acc.pwd", token.getString("capabilityToken")).put("acc.type", RtcConst.UEType_Current).toString(), this);
            RtcHttpClient.APPLICATIONID = own[0];
            RtcHttpClient.capabailityToken = own[1];
            RtcHttpClient.accoutId = own[2];
            // Registration must be reported as state 200 first, so the peer can call and be called
            // right after construction.
            assertEquals("state 200", next());
        }

        void call(String user) throws Exception {
            // The call info "Bob;0;" travels with the call; alice's in-call screen shows "Bob", as
            // the incoming test checks.
            call = device.connect(new JSONObject().put("t", RtcConst.CallType_A_V).put("ci", "Bob;0;")
                    .put("uri", RtcRules.UserToRemoteUri_new(user, RtcConst.UEType_Any)).toString(), this);
        }

        /** Invites user to a video group call (gvctype 29) as the group server would. */
        void groupCall(String user, String grpId) {
            // Only onFail is overridden, so a refused invite shows as "failed <code>", such as
            // "failed 603" when alice already holds a group call.
            JniLib.GroupInvite(new Call(-1) {
                @Override public int onFail(int code, String reason) { events.add("failed " + code); return 0; }
            }, device.getSip().getObjID(), RtcRules.UserToRemoteUri_new(user, RtcConst.UEType_Any), 29, grpId);
        }

        String next() throws InterruptedException {
            // until pumps the main looper every 10 ms, up to 1000 times, so callbacks posted to
            // the main thread are delivered too; it fails after about 10 s.
            AppStart.until("an event at the peer", () -> !events.isEmpty());
            return events.poll();
        }

        /**
         * Keeping the connection and listening on it lets the tests accept, reject or disconnect
         * the incoming call; the event carries c.info(), which the outgoing test searches.
         */
        @Override public void onNewCall(Connection c) { call = c; c.setIncomingListener(this); events.add("new call " + c.info()); }
        @Override public void onDeviceStateChanged(int state) { events.add("state " + state); }
        @Override public void onConnecting() { events.add("ringing"); }
        @Override public void onConnected() { events.add("connected"); }
        @Override public void onDisconnected(int code) { events.add("disconnected " + code); }
        @Override public void onVideo() { events.add("video"); }
        /**
         * Callbacks of no interest here record nothing, so they never show up in events.
         */
        @Override public void onNetStatus(int status, String info) { }
        @Override public void onQueryStatus(int status, String info) { }
        @Override public void onReceiveIm(String from, String subject, String content) { }
        @Override public void onSendIm(int status) { }
    }

    @Test
    public void loginRegistersAndLogoutReleasesTheDevice() throws Exception {
        signedIn();
        Peer bob = new Peer("bob");
        // While alice is signed in, the call reaches her device and bob hears it ring.
        bob.call("alice");
        assertEquals("ringing", bob.next());
        plugin.execute("logout", new JSONArray(), new Recorder(KYMH.mWebView));
        assertEquals("disconnected 603", bob.next());   // the ringing call is hung up
        bob.call("alice");
        assertEquals("disconnected 480", bob.next());   // and alice is no longer registered
    }

    @Test
    public void wrongAppCredentialsEndInTheTokenError() throws Exception {
        // The secret is swapped after setUp, so only the token request in login() uses the wrong
        // one.
        RtcHelper.appSecret = "not-the-key";
        PluginResult r = login().next();
        assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
        assertEquals("获取token错误", r.getStrMessage());
        // A second of looper time must bring no sign-in status on the message channel after the
        // token error.
        idle(1);
        assertTrue(messages.results.isEmpty());
    }

    @Test
    public void outgoingCallRingsConnectsWithVideoAndCompletesWithItsTimer() throws Exception {
        signedIn();
        Peer bob = new Peer("bob");
        RTCVideoOutActivity out = video("bob");
        // The ring tone plays while the call is still alerting.
        assertTrue(RTCVideoOutActivity.getRingPlayer(out).isPlaying());
        // Bob's new-call event carries alice as the caller uri and the page's call info.
        assertTrue(bob.next().contains("\"uri\":\"alice\",\"ci\":\"Alice;1;\",\"t\":3"));
        bob.call.accept(RtcConst.CallType_A_V);
        assertEquals("call", status().getString("status"));
        ShadowLooper.idleMainLooper();
        // Once connected, the screen releases its ring player and sets it to null.
        assertNull(RTCVideoOutActivity.getRingPlayer(out));
        assertEquals(View.VISIBLE, out.findViewById(R.id.chronometer_out).getVisibility());
        assertTrue(((ViewGroup) out.findViewById(R.id.remotevideo_view)).getChildAt(0) instanceof SurfaceView);
        assertEquals(View.VISIBLE, ((ViewGroup) out.findViewById(R.id.remotevideo_view)).getChildAt(0).getVisibility());
        // Five seconds of looper time let the chronometer run before the hang-up; the timer comes
        // back as mm:ss.
        idle(5);
        out.findViewById(R.id.complete_ImageView).performClick();
        JSONObject done = status();
        assertEquals("COMPLETED", done.getString("status"));
        assertTrue(done.getString("timer").matches("\\d\\d:\\d\\d"));
        // Bob's events queue during the call and are only read now, in the order they came.
        assertEquals("connected", bob.next());
        assertEquals("video", bob.next());
        assertEquals("disconnected 200", bob.next());
        assertTrue(out.isFinishing());
        // The stats upload runs off the main looper, so the test waits up to 10 s for it to reach
        // the switchboard.
        assertNotNull(CallRestServer.uploads.poll(10, TimeUnit.SECONDS));   // the call's stats
    }

    @Test
    public void outgoingCallEndingsReportTheirStatus() throws Exception {
        signedIn();
        Peer bob = new Peer("bob");
        // refused
        RTCVideoOutActivity out = video("bob");
        bob.next();
        bob.call.reject();
        assertEquals("BEREFUSED", status().getString("status"));
        assertEquals("对方拒绝...", text(out, R.id.status));
        // 141 s is just over two plays of RING_MS at 70 s each.
        idle(141);   // the failed-ring tone plays twice, then the screen closes
        assertTrue(out.isFinishing());
        // offline
        out = video("nobody");
        // "nobody" never signed in, so the call fails at once, with the offline text.
        assertEquals("NOANSWER", status().getString("status"));
        assertEquals("对方不在线...", text(out, R.id.status));
        idle(141);
        // busy: bob is being called by carol
        Peer carol = new Peer("carol");
        carol.call("bob");
        // Consumes bob's new-call event from carol, so bob is busy when alice calls.
        bob.next();
        out = video("bob");
        // A busy callee is reported as NOANSWER as well; only the screen text tells the cases
        // apart.
        assertEquals("NOANSWER", status().getString("status"));
        assertEquals("对方正忙...", text(out, R.id.status));
        carol.call.disconnect();
        assertEquals("disconnected 487", bob.next());
        idle(141);
        // no answer
        out = video("bob");
        bob.next();
        // 61 s passes the switchboard's 60 s ring, so the call times out unanswered.
        idle(61);
        assertEquals("NOANSWER", status().getString("status"));
        assertEquals("连接超时...", text(out, R.id.status));
        idle(141);
        assertTrue(out.isFinishing());
        assertEquals("disconnected 200", bob.next());
        // answered, then bob hangs up
        out = video("bob");
        bob.next();
        bob.call.accept(RtcConst.CallType_A_V);
        assertEquals("call", status().getString("status"));
        bob.call.disconnect();
        JSONObject done = status();
        assertEquals("COMPLETED", done.getString("status"));
        assertTrue(done.has("timer"));
        assertTrue(out.isFinishing());
        // cancelled by the caller
        bob.events.clear();
        out = video("bob");
        bob.next();
        out.findViewById(R.id.cancle_ImageView).performClick();
        assertEquals("CANCELED", status().getString("status"));
        assertEquals("disconnected 487", bob.next());
        assertTrue(out.isFinishing());
    }

    @Test
    public void incomingCallScreenAcceptsSwitchesCameraAndHangsUp() throws Exception {
        signedIn();
        Peer bob = new Peer("bob");
        bob.call("alice");
        RTCVideoInActivity in = incoming();
        assertEquals("Bob", text(in, R.id.user));
        // After accept, bob sees ringing, then connected, then video, in that order.
        in.findViewById(R.id.accept_imageView).performClick();
        assertEquals("ringing", bob.next());
        assertEquals("connected", bob.next());
        assertEquals("video", bob.next());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, in.findViewById(R.id.chronometer_in).getVisibility());
        assertEquals(View.VISIBLE, in.findViewById(R.id.videoin_frameLayout).getVisibility());
        assertTrue(((ViewGroup) in.findViewById(R.id.remotevideo_view)).getChildAt(0) instanceof SurfaceView);
        in.findViewById(R.id.switch_imageView).performClick();
        // JniLib.camera moves from 0 to 1 and back with each click on switch.
        assertEquals(1, JniLib.camera);
        in.findViewById(R.id.switch_imageView).performClick();
        assertEquals(0, JniLib.camera);
        in.findViewById(R.id.instop_imageView).performClick();
        assertEquals("disconnected 200", bob.next());
        assertTrue(in.isFinishing());
        // The incoming screen sends nothing on the page channel.
        assertTrue(messages.results.isEmpty());   // nothing goes to the page
    }

    @Test
    public void incomingCallRefusedOrCancelledClosesTheScreen() throws Exception {
        signedIn();
        Peer bob = new Peer("bob");
        bob.call("alice");
        RTCVideoInActivity in = incoming();
        in.findViewById(R.id.refuse_imageView).performClick();
        // The refusal text is set on the screen before it closes.
        assertEquals("你已拒绝对方的视频会诊", text(in, R.id.intips));
        assertEquals("ringing", bob.next());
        assertEquals("disconnected 603", bob.next());
        assertTrue(in.isFinishing());
        bob.call("alice");
        in = incoming();
        // This time bob cancels while alice's screen is still ringing.
        bob.call.disconnect();
        idle(1);
        assertTrue(in.isFinishing());
        // The helper drops its call connection once the caller has hung up.
        assertNull(RtcHelper.getInstance().getCallConnection());
    }

    @Test
    public void incomingGroupCallIsParkedAndASecondOneRejected() throws Exception {
        signedIn();
        Peer bob = new Peer("bob"), carol = new Peer("carol");
        carol.groupCall("alice", "g1");
        ShadowLooper.idleMainLooper();
        // Carol's invite is parked as the helper's group connection; its info carries the group id
        // and type sent.
        Connection group = RtcHelper.getInstance().getGroupConnection();
        JSONObject info = new JSONObject(group.info());
        assertEquals("g1", info.getString("grpid"));
        assertEquals(29, info.getInt("grptype"));
        // A second invite while g1 is held is refused, the parked g1 connection stays, and carol
        // hears nothing.
        bob.groupCall("alice", "g2");   // busy with g1
        assertEquals("failed 603", bob.next());
        assertEquals(group, RtcHelper.getInstance().getGroupConnection());
        assertTrue(carol.events.isEmpty());
    }

    @Test
    public void everyTurnAddressOfTheFirstItemKeepsItsOwnSlot() throws Exception {
        // The parser is private, so it is called by reflection, once for TURN and once for
        // TURNDNS.
        Method parse = HttpManager.class.getDeclaredMethod("parser_serverAddrItemNew", String.class, String.class, String.class, JSONObject.class);
        parse.setAccessible(true);
        HttpManager http = new HttpManager();
        JSONObject item = new JSONObject().put("address", new JSONArray().put("t1:3478").put("t2:3478"));
        parse.invoke(http, "u~p", "TURN", "DEFAULT", item);
        parse.invoke(http, "", "TURNDNS", "DEFAULT", item);
        // Each type's address array holds both addresses of the first item, in their order.
        assertEquals("[t1:3478, t2:3478]", Arrays.toString(RtcConst.SvrAddr_TURN));
        assertEquals("[t1:3478, t2:3478]", Arrays.toString(RtcConst.SvrAddr_TURNDNS));
    }

    @Test
    public void anAbsentPropertiesFileReadsEmpty() {
        // A properties file that cannot be found reads as an empty Properties.
        assertTrue(PropertiesUtil.getInstance().getProperties("absent.properties").isEmpty());
    }

    @Test
    public void aDeviceWithoutAndroidIdStillGetsAnId() throws Exception {
        // ANDROID_ID, the stored id in its preferences file and UuID's cached static are all
        // cleared, so getUDID has none of them to fall back on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        app.getSharedPreferences("gank_device_id.xml", 0).edit().clear().commit();
        setStatic(UuID.class, "uuid", null);
        assertNotNull(new UuID().getUDID(app));
    }

    @Test
    public void callStatsAreAveragedOverTheSamplesTaken() throws Exception {
        // Two samples whose rtt adds up to 300 upload an average of 150 (300 / 2).
        RtcConst.cnt = 2;
        RtcConst.avgRtt = 300;
        RtcCall.uploadLog();
        assertEquals(150, CallRestServer.uploads.poll(10, TimeUnit.SECONDS).getInt("avgRtt"));
    }

    @Test
    public void ethernetLostWithoutWifiHardwareClearsTheNetwork() throws Exception {
        // No Wi-Fi network info is given, as on a device without Wi-Fi hardware.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        RtcNetwork net = new RtcNetwork();
        final List<Object> told = new ArrayList<>();
        net.addObserver(new Observer() {
            @Override public void update(Observable o, Object arg) { told.add(arg); }
        });
        // The broadcast goes straight to RtcNetwork's private receiver, held in mNetwork, without
        // going through system delivery.
        Field receiver = RtcNetwork.class.getDeclaredField("mNetwork");
        receiver.setAccessible(true);
        ((BroadcastReceiver) receiver.get(net)).onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.DISCONNECTED)));
        // Losing ethernet must notify the observers exactly once.
        assertEquals(1, told.size());
    }

    @Test
    public void aSecondSetVideoAttrDuringTheBenchmarkReturns() throws Exception {
        final RtcClientImpl client = new RtcClientImpl();
        Thread[] set = new Thread[2];
        // Two threads call setVideoAttr 50 ms apart, so the second arrives while the first is
        // still running; both must finish within 5 s.
        for (int i = 0; i < set.length; i++) {
            set[i] = new Thread() {
                @Override public void run() { client.setVideoAttr(0); }
            };
            set[i].start();
            Thread.sleep(50);
        }
        for (Thread t : set) {
            t.join(5000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void aNonPhoneGetsLandscapeVgaByDefault() {
        RtcClientImpl client = new RtcClientImpl();
        // These statics are shared by all tests, so the finally block puts the phone type and
        // resolution 0 back even if the call throws.
        RtcConst.UEType_Current = "Pc";
        try {
            client.setVideoAttr(2);
        } finally {
            RtcConst.UEType_Current = RtcConst.UEType_Phone;
            RtcConst.Video_Resolution = 0;
        }
        // A non-phone given attr 2 gets 640 by 480.
        assertEquals(640, client.getVideoWidth());
        assertEquals(480, client.getVideoHeight());
    }

    @Test
    public void anUnansweredCallLastsNothingAndAnUnnumberedFailureIsKept() throws Exception {
        Peer bob = new Peer("bob"), carol = new Peer("carol");
        bob.call("carol");
        carol.next();
        // The SIP call object is taken before the call ends, so that onFail can be driven on it
        // afterwards.
        Call sip = ((RtcCall) bob.call).mSip;
        carol.call.reject();
        assertEquals("ringing", bob.next());
        assertEquals("disconnected 603", bob.next());
        // A call rejected while ringing lasts 0 on both sides.
        assertEquals(0, bob.call.getCallDuration());
        assertEquals(0, carol.call.getCallDuration());
        // A failure whose reason carries no number keeps the code passed in, 1008, as the error
        // code.
        sip.onFail(1008, "{\"reason\":\"Q.850;text=busy\"}");
        assertEquals(1008, RtcConst.errorCode);
    }

    @Test
    public void theTokenBroadcastStaysInThisApp() throws Exception {
        signedIn();   // which takes the token broadcast
        // Every get_token broadcast sent during sign-in must name this app's own package.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.galralix.jkly.get_token".equals(i.getAction())) assertEquals(app.getPackageName(), i.getPackage());
        }
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Every receiver registered for get_token must carry RECEIVER_NOT_EXPORTED.
            if (w.intentFilter.hasAction("com.galralix.jkly.get_token")) assertTrue((w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
        }
    }

    @Test
    public void anEmptyPasswordBeforeAnyClientTearsNothingDown() {
        // No client exists yet, and an empty password creates none.
        RtcHelper.getInstance().registerSip("");
        assertNull(RtcHelper.getInstance().getClient());
    }

    @Test
    public void videoBeforeSignInOpensAScreenWithoutACallAndGivesBackTheRingerMode() throws Exception {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ringer starts silent, so the test can check that the screen gives back this mode.
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        RTCVideoOutActivity out = video("bob");
        // Alice never signed in, so the screen opens without a call connection.
        assertNull(RtcHelper.getInstance().getCallConnection());
        out.findViewById(R.id.cancle_ImageView).performClick();
        assertEquals("CANCELED", status().getString("status"));
        // onDestroy is protected, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(out, "onDestroy");
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
    }

    @Test
    public void incomingScreenClosedWhileRingingStopsTheRingAndItsReceiver() throws Exception {
        signedIn();
        new Peer("bob").call("alice");
        RTCVideoInActivity in = incoming();
        // The ringtone is playing when the screen closes.
        assertTrue(RTCVideoInActivity.getRingtonePlayer(in).isPlaying());
        in.onDestroy();
        assertNull(RTCVideoInActivity.getRingtonePlayer(in));
        // onDestroy releases the ringtone player and unregisters the incall receiver.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.galralix.jkly.incall")));
    }

    @Test
    public void roundAvatarDrawsDrawablesWithoutABitmap() {
        // An 8 by 8 bitmap gives the canvas something to draw on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        XCRoundImageView avatar = new XCRoundImageView(app);
        avatar.setImageDrawable(new ColorDrawable(Color.RED));
        // The test passes if neither draw throws, first with a drawable that is not a bitmap and
        // then with no image at all.
        avatar.onDraw(canvas);
        avatar.setImageBitmap(null);   // an avatar URL that decodes to nothing
        avatar.onDraw(canvas);
    }
}
