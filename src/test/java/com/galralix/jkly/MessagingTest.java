/*
 * Drives the instant-messaging plugin through its single "imMethod" action, sending a function
 * name plus JSON params and checking two things: the reply a Recorder captures, and the
 * jsInterface events that the native side pushes to the page through loadUrl. Before each test the
 * static service holders and session state are wiped, and a temp accounts file is written and
 * handed to LocalServer, which is then reset. Permissions are granted, the app is started, and the
 * web view is wrapped in a proxy that records every loadUrl. Tests log in, make LocalServer play
 * peers and server-side events, and read the pushed events back with event(). The SMS
 * verification-code path of MessagePlugin is checked here too.
 */
package com.galralix.jkly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.netease.nimlib.local.LocalServer;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.friend.model.TeamInviteNotify;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.BridgeUtils;
import unnamed.ServiceHolder;
import unnamed.SessionContext;

/** Messaging: instant messaging through NeteaseIMPlugin against the NIM stand-in, and SMS codes. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * Ordinals, because PluginResult.getStatus() returns an int and the assertions compare against
     * it.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    /**
     * The rule starts the app in start() and resolves plugins by name in plugin().
     */
    @Rule
    public final AppStart app = new AppStart();
    /**
     * Every URL passed to loadUrl on the wrapped web view, in call order. event() scans it, and
     * tests clear it when only events from a later step should count.
     */
    private final List<String> js = new ArrayList<>();
    /**
     * The NeteaseIMPlugin instance resolved after start. Every IM call in these tests goes through
     * its execute.
     */
    private CordovaPlugin im;
    /**
     * Per-test temp directory holding the accounts file and the generated images; cleanUp deletes
     * it.
     */
    private File dir;

    @Before
    public void startAndSeed() throws Exception {
        // These ServiceHolder fields are static, and the Field.set with a null target requires
        // that. Nulling them keeps a test from reusing services built by an earlier test in the
        // same JVM.
        for (String f : new String[]{"kitManager", "chatManager", "observerService", "clientManager"}) {
            Field field = ServiceHolder.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Session state is static as well. It is reset so that checks such as a null current user
        // before login hold in every test.
        SessionContext.setCurrentUserId(null);
        SessionContext.setLastActiveTime(0);
        SessionContext.setCurrentAccount(null);
        SessionContext.setCurrentSessionId(null);
        SessionContext.setCurrentSessionType(null);
        dir = Files.createTempDirectory("im").toFile();
        File accounts = new File(dir, "accounts.json");
        // Two accounts under app key 'k': alice logs in with t1, bob with t2. Bob's gender 1 is
        // checked in users(). The keys are unquoted and the strings single-quoted.
        Files.write(accounts.toPath(), ("[{appKey:'k',account:'alice',token:'t1',nick:'Alice'},"
                + "{appKey:'k',account:'bob',token:'t2',nick:'Bob',gender:1}]").getBytes());
        // Names the accounts file for LocalServer. cleanUp clears it so the path does not reach
        // later tests.
        System.setProperty(LocalServer.ACCOUNTS, accounts.getPath());
        LocalServer.reset();
        Application a = RuntimeEnvironment.getApplication();
        shadowOf(a).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_SMS);
        app.start();
        // The proxy forwards every call unchanged to the real web view and also records the
        // argument of loadUrl. It is installed before the plugin is looked up, and Recorders are
        // built on KYMH.mWebView, so both see the proxy.
        CordovaWebView real = KYMH.mWebView;
        KYMH.mWebView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CordovaWebView.class}, (p, m, args) -> {
                    if (m.getName().equals("loadUrl")) {
                        js.add((String) args[0]);
                    }
                    // The real method's return value is passed back as is.
                    return m.invoke(real, args);
                });
        im = app.plugin("NeteaseIMPlugin");
    }

    @After
    public void cleanUp() {
        BridgeUtils.deleteRecursively(dir);
        System.clearProperty(LocalServer.ACCOUNTS);
    }

    /**
     * Wraps the call as [{function, params}] for the "imMethod" action and asserts that execute
     * recognised it. It returns without waiting, so answers that arrive later can still be taken
     * with next(). The params string is parsed by org.json, which accepts the unquoted keys and
     * single quotes used throughout.
     */
    private Recorder call(String function, String params) throws Exception {
        Recorder r = new Recorder(KYMH.mWebView);
        JSONObject arg = new JSONObject().put("function", function).put("params", new JSONObject(params));
        assertTrue(im.execute("imMethod", new JSONArray().put(arg), r));
        return r;
    }

    /**
     * Takes the first answer and asserts its status. The answer's message serves as the assertion
     * message, so a failure shows what the plugin said.
     */
    private PluginResult answer(int status, String function, String params) throws Exception {
        PluginResult r = call(function, params).next();
        assertEquals(r.getMessage(), status, r.getStatus());
        return r;
    }

    private JSONObject ok(String function, String params) throws Exception {
        return new JSONObject(answer(OK, function, params).getMessage());
    }

    private JSONArray okList(String function, String params) throws Exception {
        return new JSONArray(answer(OK, function, params).getMessage());
    }

    /**
     * Returns the text of an ERROR answer, such as the code strings "302" or "509" the tests
     * expect.
     */
    private String error(String function, String params) throws Exception {
        return answer(ERROR, function, params).getMessage();
    }

    /** The argument of the last call of jsInterface.name, or null. */
    private String event(String name) {
        // The main looper is drained first so that posted loadUrl calls have run before the scan.
        ShadowLooper.idleMainLooper();
        String prefix = "javascript:jsInterface." + name + "(";
        String found = null;
        for (String url : js) {
            if (url.startsWith(prefix)) {
                // Strips the "javascript:jsInterface.name(" prefix and the closing parenthesis.
                // "javascript:jsInterface.onSyncDone()" yields "", while a name never pushed
                // leaves null. Later matches overwrite earlier ones, so the last push wins.
                found = url.substring(prefix.length(), url.length() - 1);
            }
        }
        return found;
    }

    private void login(String account, String token) throws Exception {
        // A successful login answers OK with the text "200".
        assertEquals("200", answer(OK, "loginNIM", "{appKey:'k',account:'" + account + "',token:'" + token + "'}").getMessage());
    }

    private static IMMessage text(String to, String content) {
        return MessageBuilder.createTextMessage(to, SessionTypeEnum.P2P, content);
    }

    private File image() throws Exception {
        // Always the same path, so each call overwrites the file with a black 4x3 PNG. The 4 and 3
        // come back as width and height in sendFileMessagesUploadsThem.
        File f = new File(dir, "pic.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private static int notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().size();
    }

    private static String lastScan() {
        // Path of the last media-scanner broadcast, or null if none was sent.
        String path = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
                path = i.getData().getPath();
            }
        }
        return path;
    }

    @Test
    public void loginStatusAndLogout() throws Exception {
        // A wrong token fails with "302". Before any login the status reads "11" and there is no
        // current user.
        assertEquals("302", error("loginNIM", "{appKey:'k',account:'alice',token:'bad'}"));
        assertEquals("11", answer(OK, "getOnlineStatus", "{}").getMessage());
        assertNull(SessionContext.getCurrentUserId());
        login("alice", "t1");
        assertEquals("alice", SessionContext.getCurrentUserId());
        assertTrue(SessionContext.getLastActiveTime() > 0);
        // onSyncDone is pushed with no argument, so event() returns "" rather than null.
        assertEquals("", event("onSyncDone"));
        assertEquals("6", answer(OK, "getOnlineStatus", "{}").getMessage());
        // The logout answer is read only after the status query. The status already reads "1" at
        // that point, and logout must still answer OK and clear the user and last-active time.
        Recorder logout = call("logoutNIM", "{}");
        assertEquals("1", answer(OK, "getOnlineStatus", "{}").getMessage());
        assertEquals(OK, logout.next().getStatus());
        assertNull(SessionContext.getCurrentUserId());
        assertEquals(0, SessionContext.getLastActiveTime());
    }

    @Test
    public void sendTextReportsDoneAndSession() throws Exception {
        login("alice", "t1");
        // remoteExtension is sent as a JSON string. The immediate reply says "sending", and the
        // final state arrives later in sendMsgDone with the same id, the extension now an object.
        JSONObject sent = ok("sendTextMessage", "{to:'bob',scene:0,content:'hi',remoteExtension:'{\"k\":\"v\"}'}");
        assertEquals("sending", sent.getString("status"));
        JSONObject done = new JSONObject(event("sendMsgDone"));
        assertEquals(sent.getString("id"), done.getString("id"));
        assertEquals("success", done.getString("status"));
        assertEquals(0, done.getInt("attachStatus"));
        assertEquals("v", done.getJSONObject("remoteExtension").getString("k"));
        // receiveSession carries an array of sessions. The first is bob's, with this text as its
        // last message.
        JSONObject session = new JSONArray(event("receiveSession")).getJSONObject(0);
        assertEquals("bob", session.getString("id"));
        assertEquals("hi", session.getJSONObject("lastMsg").getString("content"));
        LocalServer.addTeam("t1", "Team", "alice", "bob");
        // In a team message (scene 1), the atList in remoteExtension comes back as apns.accounts.
        assertEquals("[\"li\",\"wang\"]", ok("sendTextMessage", "{to:'t1',scene:1,content:'@',remoteExtension:'{\"atList\":[\"li\",\"wang\"]}'}")
                .getJSONObject("apns").getJSONArray("accounts").toString());
        call("logoutNIM", "{}");
        login("bob", "t2");
        // Logged in as bob, pullMessageList reaches alice's message from the server side.
        assertEquals("hi", okList("pullMessageList", "{limit:5,msg:{to:'alice',scene:0}}").getJSONObject(0).getString("content"));
    }

    @Test
    public void sendFileMessagesUploadsThem() throws Exception {
        login("alice", "t1");
        File pic = image();
        // Width 4 and height 3 come from the size of the picture written by image().
        JSONObject img = ok("sendImageMessage", "{to:'bob',scene:0,filePath:'" + pic + "'}").getJSONObject("attach");
        assertEquals(4, img.getInt("width"));
        assertEquals(3, img.getInt("height"));
        JSONObject done = new JSONObject(event("sendMsgDone"));
        // Text messages report attachStatus 0 and uploaded ones 2. After upload the attach url
        // points to a file that exists.
        assertEquals(2, done.getInt("attachStatus"));
        String url = done.getJSONObject("attach").getString("url");
        assertTrue(new File(Uri.parse(url).getPath()).isFile());
        // The audio path takes any file. Its duration of 1500 comes back unchanged as dur.
        JSONObject audio = ok("sendAudioMessage", "{to:'bob',scene:0,filePath:'" + pic + "',duration:1500}");
        assertEquals(1500, audio.getJSONObject("attach").getLong("dur"));
        // ext follows the file name: "pic.png" gives "png".
        assertEquals("png", ok("sendFileMessage", "{to:'bob',scene:0,filePath:'" + pic + "'}")
                .getJSONObject("attach").getString("ext"));
        assertEquals("c", ok("sendCustomMessage", "{to:'bob',scene:0,attach:'{\"a\":\"c\"}'}")
                .getJSONObject("attach").getString("a"));
        assertEquals("note", ok("sendTipMessage", "{to:'bob',scene:0,content:'note'}").getString("content"));
        // With no filePath the send fails with the generic message. Putting filePath inside attach
        // instead of at the top level fails the same way.
        assertEquals("发送消息出错", answer(ERROR, "sendImageMessage", "{to:'bob',scene:0}").getStrMessage());
        assertEquals("发送消息出错", answer(ERROR, "sendAudioMessage", "{to:'bob',scene:0,attach:'{\"filePath\":\"" + pic + "\"}'}").getStrMessage());
    }

    @Test
    public void sendingFailsWhileLoggedOutOrOutsideTheTeam() throws Exception {
        // Before login the call itself answers OK, but sendMsgDone then reports "fail" with
        // errorCode 408.
        ok("sendTextMessage", "{to:'bob',scene:0,content:'hi'}");
        assertEquals("fail", new JSONObject(event("sendMsgDone")).getString("status"));
        assertEquals(408, new JSONObject(event("sendMsgDone")).getInt("errorCode"));
        login("alice", "t1");
        // Team t9 has only bob, so alice's send to it fails. js is cleared so that the earlier
        // failure cannot satisfy the check.
        LocalServer.addTeam("t9", "Others", "bob");
        js.clear();
        ok("sendTextMessage", "{to:'t9',scene:1,content:'hi'}");
        assertEquals("fail", new JSONObject(event("sendMsgDone")).getString("status"));
    }

    @Test
    public void aMissingFileReachesOnError() throws Exception {
        login("alice", "t1");
        // A missing file still gets an OK reply. The failure is pushed afterwards as onError, with
        // its location, and as a failed sendMsgDone.
        ok("sendFileMessage", "{to:'bob',scene:0,filePath:'" + new File(dir, "gone.txt") + "'}");
        JSONObject err = new JSONObject(event("onError"));
        assertEquals("MessageService.doSendMessage.onException", err.getString("location"));
        assertEquals("fail", new JSONObject(event("sendMsgDone")).getString("status"));
    }

    @Test
    public void forwardAndRevoke() throws Exception {
        login("alice", "t1");
        String id = ok("sendTextMessage", "{to:'bob',scene:0,content:'hi'}").getString("id");
        js.clear();
        // The forwarded copy goes to carol with the original content. The call itself gets no
        // answer; its outcome shows only in sendMsgDone, which js.clear above confines to this
        // send.
        Recorder fwd = call("forwordMessage", "{to:'carol',scene:0,msg:{id:'" + id + "'}}");
        JSONObject done = new JSONObject(event("sendMsgDone"));
        assertEquals("carol", done.getString("to"));
        assertEquals("hi", done.getString("content"));
        assertTrue(fwd.results.isEmpty());
        // A missing msg and an unknown id both fail with "509".
        assertEquals("509", error("forwordMessage", "{to:'carol',scene:0}"));
        assertEquals("509", error("forwordMessage", "{to:'carol',scene:0,msg:{id:'unknown'}}"));

        // Revoking an own message also removes it from the local list.
        answer(OK, "revokeMessage", "{id:'" + id + "'}");
        assertEquals("[]", okList("getMessageList", "{limit:5,msg:{to:'bob',scene:0}}").toString());
        String incoming = LocalServer.deliver("bob", text("alice", "yo")).getUuid();
        // Revoking an incoming message fails with "414". A tip saved locally with time 1000 fails
        // with "508".
        assertEquals("414", error("revokeMessage", "{id:'" + incoming + "'}"));
        String old = ok("saveTipMessageToLocal", "{to:'bob',scene:0,content:'old',time:1000}").getString("id");
        assertEquals("508", error("revokeMessage", "{id:'" + old + "'}"));

        // A revoke by the peer is pushed to revokeListener with the message id.
        LocalServer.revokeFromPeer(incoming, "bob");
        assertEquals(incoming, new JSONObject(event("revokeListener")).getString("id"));
    }

    @Test
    public void receipts() throws Exception {
        login("alice", "t1");
        String in = LocalServer.deliver("bob", text("alice", "yo")).getUuid();
        // A receipt for an incoming message answers "200", one for an own message fails with
        // "414", and an unknown id gives the lookup-failure text.
        assertEquals("200", answer(OK, "sendMessageReceipt", "{id:'" + in + "'}").getMessage());
        String out = ok("sendTextMessage", "{to:'bob',scene:0,content:'hi'}").getString("id");
        assertEquals("414", error("sendMessageReceipt", "{id:'" + out + "'}"));
        assertEquals("获取消息对象失败", answer(ERROR, "sendMessageReceipt", "{id:'unknown'}").getStrMessage());
        // A receipt from bob is pushed with his session id and the time passed in, 1234.
        LocalServer.deliverReceipt("bob", 1234);
        JSONObject receipt = new JSONObject(event("messageReceiptsListener"));
        assertEquals("bob", receipt.getString("sessionId"));
        assertEquals(1234, receipt.getLong("time"));
    }

    @Test
    public void downloadAndSaveToGallery() throws Exception {
        login("alice", "t1");
        IMMessage in = LocalServer.deliver("bob", MessageBuilder.createImageMessage("alice", SessionTypeEnum.P2P, image(), "pic.png"));
        File saved = new File(Environment.getExternalStorageDirectory(), "kymh/qy_image/pic.png");
        // Downloading an image copies it to kymh/qy_image under external storage. The answer names
        // that folder, and a media-scanner broadcast carries the copied file's path.
        assertEquals("文件已保存至" + Environment.getExternalStorageDirectory() + "/kymh/qy_image/文件夹",
                answer(OK, "downloadAttachment", "{id:'" + in.getUuid() + "'}").getStrMessage());
        assertTrue(saved.length() > 0);
        assertEquals(saved.getPath(), lastScan());

        IMMessage gone = LocalServer.deliver("bob", MessageBuilder.createImageMessage("alice", SessionTypeEnum.P2P, image(), "p2.png"));
        // With its file deleted, the attachment cannot be fetched and the download fails with
        // "404".
        assertTrue(new File(Uri.parse(((FileAttachment) gone.getAttachment()).getUrl()).getPath()).delete());
        assertEquals("404", error("downloadAttachment", "{id:'" + gone.getUuid() + "'}"));
        assertEquals("获取消息对象失败", answer(ERROR, "downloadAttachment", "{id:'unknown'}").getStrMessage());
        IMMessage file = LocalServer.deliver("bob", MessageBuilder.createFileMessage("alice", SessionTypeEnum.P2P, image(), "f.png"));
        // A file message (not an image) downloads OK but leaves no file at the path checked next.
        answer(OK, "downloadAttachment", "{id:'" + file.getUuid() + "'}");
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/kymhf.png").exists());

        answer(OK, "saveImgToGallery", "{imgUrl:'file://" + dir + "/x.png'}");
        assertEquals(dir + "/x.png", lastScan());
        assertEquals("imgUrl is null", answer(ERROR, "saveImgToGallery", "{}").getStrMessage());
    }

    @Test
    public void localAndRemoteHistory() throws Exception {
        login("alice", "t1");
        String m1 = ok("sendTextMessage", "{to:'bob',scene:0,content:'1'}").getString("id");
        String m2 = ok("sendTextMessage", "{to:'bob',scene:0,content:'2'}").getString("id");
        ok("sendTextMessage", "{to:'bob',scene:0,content:'3'}");
        // Queried by to and scene, the list is newest first and cut at limit: with limit 2 it
        // returns "3" then "2".
        JSONArray newest = okList("getMessageList", "{limit:2,msg:{to:'bob',scene:0}}");
        assertEquals("3", newest.getJSONObject(0).getString("content"));
        assertEquals("2", newest.getJSONObject(1).getString("content"));
        // With msg.id as an anchor the list holds messages older than the anchor: anchored at m2
        // it yields "1".
        assertEquals("1", okList("getMessageList", "{limit:5,msg:{id:'" + m2 + "'}}").getJSONObject(0).getString("content"));

        answer(OK, "updateMessageExt", "{msgId:'" + m1 + "',localExtension:{read:1}}");
        assertEquals("1", okList("getMessageList", "{limit:5,msg:{id:'" + m2 + "'}}").getJSONObject(0)
                .getJSONObject("localExtension").getString("read"));
        // After m1 is deleted locally, the query anchored at m2 gets m1 from the server. The
        // server copy has no localExtension.
        call("deleteChattingHistory", "{id:'" + m1 + "'}");
        JSONArray fromServer = okList("getMessageList", "{limit:5,msg:{id:'" + m2 + "'}}");
        assertEquals(m1, fromServer.getJSONObject(0).getString("id"));
        assertFalse(fromServer.getJSONObject(0).has("localExtension"));

        // Clearing the history empties the local list, but the server still holds all three
        // messages.
        call("clearChattingHistory", "{account:'bob',scene:0}");
        assertEquals(0, okList("getMessageList", "{limit:5,msg:{id:'" + m2 + "'}}").length());
        assertEquals(3, okList("pullMessageList", "{limit:5,msg:{to:'bob',scene:0}}").length());

        // Time 5 is older than every other message, so the tip lands last. The count of 4 is the
        // three messages the pull above returned plus the tip.
        JSONObject tip = ok("saveTipMessageToLocal", "{to:'bob',scene:0,content:'tip',time:5}");
        assertEquals(5, tip.getLong("time"));
        JSONArray all = okList("getMessageList", "{limit:9,msg:{to:'bob',scene:0}}");
        assertEquals(4, all.length());
        assertEquals("tip", all.getJSONObject(3).getString("content"));

        String pic = LocalServer.deliver("bob", MessageBuilder.createImageMessage("alice", SessionTypeEnum.P2P, image(), "p.png")).getUuid();
        answer(OK, "downloadAttachment", "{id:'" + pic + "'}");
        // The download created this nim directory under external storage, and clearMessageData
        // removes it.
        File nim = new File(Environment.getExternalStorageDirectory(), "com.galralix.jkly/nim");
        assertTrue(nim.isDirectory());
        call("clearMessageData", "{}");
        assertFalse(nim.exists());
        // After the clear even the local tip is gone, so its lookup fails. Pulling the newest
        // message (limit 1), which is the picture, makes it downloadable again.
        assertEquals("获取消息对象失败", answer(ERROR, "downloadAttachment", "{id:'" + tip.getString("id") + "'}").getStrMessage());
        okList("pullMessageList", "{limit:1,msg:{to:'bob',scene:0}}");
        answer(OK, "downloadAttachment", "{id:'" + pic + "'}");
    }

    @Test
    public void recordVoice() throws Exception {
        login("alice", "t1");
        // The start Recorder receives the finished recording; end answers nothing itself. Two
        // seconds of looper time give dur of at least 2000 and an .amr file.
        Recorder start = call("startAudioRecording", "{to:'bob',scene:0}");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(call("endAudioRecording", "{}").results.isEmpty());
        JSONObject voice = new JSONObject(start.next().getMessage());
        assertEquals("audio", voice.getString("type"));
        assertTrue(voice.getJSONObject("attach").getLong("dur") >= 2000);
        assertTrue(new File(voice.getJSONObject("attach").getString("filePath")).getName().endsWith(".amr"));

        start = call("startAudioRecording", "{to:'bob',scene:0}");
        call("endAudioRecording", "{}");
        // Ending straight after start gives recordBelowMinTime, and cancelling gives recordCancel,
        // each on the start Recorder.
        assertEquals("recordBelowMinTime", new JSONObject(start.next().getMessage()).getString("recordStatus"));
        start = call("startAudioRecording", "{to:'bob',scene:0}");
        call("cancelAudioRecording", "{}");
        assertEquals("recordCancel", new JSONObject(start.next().getMessage()).getString("recordStatus"));
        start = call("startAudioRecording", "{to:'bob',scene:0}");
        // After 61 seconds a kept-callback recordTimeout arrives first. It is followed by the
        // message, whose dur is capped at 60000.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        PluginResult timeout = start.next();
        assertTrue(timeout.getKeepCallback());
        assertEquals("recordTimeout", new JSONObject(timeout.getMessage()).getString("recordStatus"));
        assertEquals(60000, new JSONObject(start.next().getMessage()).getJSONObject("attach").getLong("dur"));
    }

    @Test
    public void playVoiceMarksItRead() throws Exception {
        login("alice", "t1");
        File amr = new File(dir, "v.amr");
        // Three arbitrary bytes. Playback is driven by the media info registered below for the
        // downloaded path, a 500 ms clip, so it ends within the one second of looper time.
        Files.write(amr.toPath(), new byte[]{1, 2, 3});
        String id = LocalServer.deliver("bob", MessageBuilder.createAudioMessage("alice", SessionTypeEnum.P2P, amr, 1000)).getUuid();
        answer(OK, "downloadAttachment", "{id:'" + id + "'}");
        JSONObject msg = okList("getMessageList", "{limit:1,msg:{to:'bob',scene:0}}").getJSONObject(0);
        String path = msg.getJSONObject("attach").getString("filePath");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
        // msg is passed as the message's JSON text, with audioStreamType 3.
        Recorder play = call("playAudio", new JSONObject().put("audioStreamType", 3).put("msg", msg.toString()).toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(OK, play.next().getStatus());
        // Once playback ends, the message's status reads "read".
        assertEquals("read", okList("getMessageList", "{limit:1,msg:{to:'bob',scene:0}}").getJSONObject(0).getString("status"));
        // A second play that is stopped at once still answers OK on the play Recorder.
        // stopPlayAudio answers nothing.
        play = call("playAudio", new JSONObject().put("msg", msg.toString()).toString());
        Recorder stop = call("stopPlayAudio", "{}");
        assertEquals(OK, play.next().getStatus());
        assertTrue(stop.results.isEmpty());
        // A msg without attach, or with an empty attach, fails with the parse-error text.
        assertEquals("参数解析失败", answer(ERROR, "playAudio", "{msg:'{}'}").getStrMessage());
        assertEquals("参数解析失败", answer(ERROR, "playAudio", "{msg:'{attach:{}}'}").getStrMessage());
    }

    @Test
    public void notificationsUnreadAndChattingAccount() throws Exception {
        login("alice", "t1");
        LocalServer.deliver("bob", text("alice", "yo"));
        JSONObject msg = new JSONObject(event("receiveMsg"));
        assertEquals("yo", msg.getString("content"));
        // An incoming message has flow 1 and posts one notification.
        assertEquals(1, msg.getInt("flow"));
        assertEquals(1, notifications());
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        String channel = shadowOf(nm).getAllNotifications().get(0).getChannelId();
        // The notification channel's sound is the raw msg resource, and the next check ties that
        // URI's name to R.raw.msg.
        assertEquals(Uri.parse("android.resource://com.galralix.jkly/raw/msg"), nm.getNotificationChannel(channel).getSound());
        assertEquals(R.raw.msg, RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("msg", "raw", "com.galralix.jkly"));
        assertEquals("1", answer(OK, "getTotalUnreadCount", "{}").getMessage());

        // Inside bob's chat page his unread count reads 0 and stays 0 as new messages from him
        // arrive.
        call("setChattingAccount", "{isIn:true,pageType:'CHAT',sessionId:'bob',sessionType:0}");
        assertEquals("0", answer(OK, "getTotalUnreadCount", "{}").getMessage());
        LocalServer.deliver("bob", text("alice", "again"));
        assertEquals("0", answer(OK, "getTotalUnreadCount", "{}").getMessage());
        // On the session page unread counts rise again, but no notification is posted. cancelAll
        // makes the count start from 0.
        call("setChattingAccount", "{isIn:true,pageType:'SESSION'}");
        nm.cancelAll();
        LocalServer.deliver("bob", text("alice", "3"));
        assertEquals("1", answer(OK, "getTotalUnreadCount", "{}").getMessage());
        assertEquals(0, notifications());
        // Leaving the page (isIn false) brings notifications back.
        call("setChattingAccount", "{isIn:false}");
        LocalServer.deliver("bob", text("alice", "4"));
        assertEquals(1, notifications());
    }

    @Test
    public void recentSessions() throws Exception {
        login("alice", "t1");
        LocalServer.addTeam("t1", "Team", "alice", "bob");
        LocalServer.deliver("bob", text("alice", "p2p"));
        LocalServer.deliver("bob", MessageBuilder.createTextMessage("t1", SessionTypeEnum.Team, "team"));
        JSONArray list = okList("queryRecentContacts", "{}");
        assertEquals(2, list.length());
        // The team session comes first, ahead of bob's, with unread count 1; the total over both
        // sessions is 2.
        JSONObject team = list.getJSONObject(0);
        assertEquals("t1", team.getString("id"));
        assertEquals(1, team.getInt("scene"));
        assertEquals(1, team.getInt("unreadCount"));
        assertEquals("team", team.getJSONObject("lastMsg").getString("content"));
        assertEquals("2", answer(OK, "getTotalUnreadCount", "{}").getMessage());

        js.clear();
        call("clearUnreadCount", "{to:'bob',scene:0}");
        // Clearing bob's unread count pushes receiveSession showing 0. js.clear above makes this
        // the only such push.
        assertEquals(0, new JSONArray(event("receiveSession")).getJSONObject(0).getInt("unreadCount"));
        call("setRecentContactAited", "{sessionId:'t1',atMsg:['m1','10086']}");
        call("setRecentContactAited", "{sessionId:'t1',atMsg:['10086','m 3']}");
        // atMsg lists are merged without duplicates, keeping first-seen order: ['m1','10086'] plus
        // ['10086','m 3'] gives ["m1","10086","m 3"].
        assertEquals("[\"m1\",\"10086\",\"m 3\"]", okList("queryRecentContacts", "{}").getJSONObject(0)
                .getJSONObject("extension").getJSONArray("atMsg").toString());
        call("clearRecentContactAited", "{sessionId:'t1'}");
        assertFalse(okList("queryRecentContacts", "{}").getJSONObject(0).getJSONObject("extension").has("atMsg"));
        call("deleteRecentContact", "{to:'t1',scene:1}");
        list = okList("queryRecentContacts", "{}");
        // After t1 is deleted, only bob's session remains.
        assertEquals(1, list.length());
        assertEquals("bob", list.getJSONObject(0).getString("id"));
    }

    @Test
    public void teams() throws Exception {
        login("alice", "t1");
        LocalServer.addTeam("t1", "Team", "alice", "bob");
        LocalServer.addTeam("t2", "Other", "bob");
        LocalServer.setMuted("t1", "bob", true);
        JSONObject team = ok("getTeamInfoByTeamId", "{teamId:'t1'}");
        assertEquals("Team", team.getString("name"));
        assertEquals(2, team.getInt("memberCount"));
        assertEquals("alice", team.getString("creator"));
        // Only teams alice belongs to count: t1, not t2.
        JSONArray mine = okList("getAllMyTeams", "{}");
        assertEquals(1, mine.length());
        assertEquals(2, okList("fetchTeamMembers", "{teamId:'t1'}").length());
        // The creator's member type is 1. A non-member (carol) fails with "804".
        assertEquals(1, ok("queryTeamMember", "{teamId:'t1',account:'alice'}").getInt("type"));
        assertEquals("804", error("queryTeamMember", "{teamId:'t1',account:'carol'}"));
        JSONArray muted = okList("fetchTeamMutedMembers", "{teamId:'t1'}");
        assertEquals("bob", muted.getJSONObject(0).getString("account"));
        assertEquals(1, muted.length());

        answer(OK, "updateNickInTeam", "{teamId:'t1',account:'bob',nickInTeam:'B'}");
        // A nick change is pushed as a memberUpdate notice, its data an array of members.
        JSONObject notice = new JSONObject(event("receiveGroupNoticeMessage"));
        assertEquals("memberUpdate", notice.getString("event"));
        assertEquals("B", notice.getJSONArray("data").getJSONObject(0).getString("teamNick"));
        LocalServer.renameTeam("t1", "Renamed");
        // A rename pushes a teamUpdate notice and also a received notification message carrying
        // the new team in attach.team.
        notice = new JSONObject(event("receiveGroupNoticeMessage"));
        assertEquals("teamUpdate", notice.getString("event"));
        assertEquals("Renamed", notice.getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals("Renamed", new JSONObject(event("receiveMsg")).getJSONObject("attach").getJSONObject("team").getString("name"));
        LocalServer.removeMember("t1", "bob");
        // Removing bob pushes memberRemove and a message listing ["bob"] in attach.accounts.
        assertEquals("memberRemove", new JSONObject(event("receiveGroupNoticeMessage")).getString("event"));
        assertEquals("[\"bob\"]", new JSONObject(event("receiveMsg")).getJSONObject("attach").getJSONArray("accounts").toString());
        LocalServer.dismissTeam("t1");
        notice = new JSONObject(event("receiveGroupNoticeMessage"));
        // For teamRemove, data is an object rather than an array. Afterwards the team lookup fails
        // with "803".
        assertEquals("teamRemove", notice.getString("event"));
        assertEquals("t1", notice.getJSONObject("data").getString("id"));
        assertEquals("803", error("getTeamInfoByTeamId", "{teamId:'t1'}"));

        call("logoutNIM", "{}");
        login("bob", "t2");
        LocalServer.addTeam("t3", "Third", "alice", "bob");
        // Bob, who did not create t3, fails with "802" when setting alice's nick.
        assertEquals("802", error("updateNickInTeam", "{teamId:'t3',account:'alice',nickInTeam:'A'}"));
    }

    @Test
    public void users() throws Exception {
        login("alice", "t1");
        // For the own account getUser answers an object, for another account an array.
        JSONObject me = ok("getUser", "{account:'alice'}");
        assertEquals("Alice", me.getString("nick"));
        JSONObject bob = okList("getUser", "{account:'bob'}").getJSONObject(0);
        assertEquals("Bob", bob.getString("nick"));
        assertEquals(1, bob.getInt("gender"));
        assertEquals(2, okList("getUsers", "{accounts:['alice','bob']}").length());
        answer(OK, "updateMyInfo", "{nick:'Al',gender:2,custom:{city:'x'}}");
        me = ok("getUser", "{account:'alice'}");
        assertEquals("Al", me.getString("nick"));
        assertEquals(2, me.getInt("gender"));
        // The custom object is stored and returned as a JSON string, so it is parsed again before
        // reading.
        assertEquals("x", new JSONObject(me.getString("custom")).getString("city"));
        call("logoutNIM", "{}");
        // Once logged out, updateMyInfo fails with "1000".
        assertEquals("1000", error("updateMyInfo", "{nick:'x'}"));
    }

    @Test
    public void badge() throws Exception {
        // Badges are reported unsupported ("0"), and updateBadgerCount answers nothing.
        assertEquals("0", answer(OK, "isBadgeCounterSupported", "{}").getMessage());
        assertTrue(call("updateBadgerCount", "{unreadNum:3}").results.isEmpty());
    }

    @Test
    public void otherClientsAreKickedAndAKickEndsTheLogin() throws Exception {
        login("alice", "t1");
        long now = SessionContext.getLastActiveTime();
        // Only the client whose time (now + 1000) is later than this login appears in
        // onlineClientsListener. The one at now - 1000 does not.
        LocalServer.otherClientLogin("iOS", 2, "10.0.0.2", now + 1000);
        LocalServer.otherClientLogin("Windows", 4, "10.0.0.3", now - 1000);
        JSONArray clients = new JSONArray(event("onlineClientsListener"));
        assertEquals(1, clients.length());
        assertEquals("iOS", clients.getJSONObject(0).getString("os"));
        assertEquals(2, clients.getJSONObject(0).getInt("clientType"));

        LocalServer.kickedByOtherClient();
        // Being kicked pushes connect state "8", clears the current user and leaves the status at
        // "8".
        assertEquals("8", event("onConnectStateListener"));
        assertNull(SessionContext.getCurrentUserId());
        assertEquals("8", answer(OK, "getOnlineStatus", "{}").getMessage());
    }

    @Test
    public void systemNotices() throws Exception {
        login("alice", "t1");
        // A friend request arrives as notice type 7 from bob.
        LocalServer.deliverSystemMessage(SystemMessageType.AddFriend, "bob", "alice", "hello",
                new AddFriendNotify(AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST));
        JSONObject notice = new JSONObject(event("receiveSysNotice"));
        assertEquals(7, notice.getInt("type"));
        assertEquals("bob", notice.getString("from"));
        LocalServer.deliverSystemMessage(SystemMessageType.TeamInvite, "bob", "alice", null,
                new TeamInviteNotify(LocalServer.addTeam("t5", "Five", "bob")));
        notice = new JSONObject(event("receiveSysNotice"));
        assertEquals(2, notice.getInt("type"));
        assertEquals("Five", notice.getJSONObject("attach").getString("name"));
    }

    /** A GSM SMS-DELIVER PDU in UCS-2. */
    private static byte[] pdu(String body) {
        // The body is UCS-2 (UTF-16BE), two bytes per character. "您好" is 2 characters, giving 4
        // bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Fixed 15-byte header up to the user-data length.
        b.write(new byte[]{0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x52, 1, 1, 0x21, 0x43, 0x65, 0}, 0, 15);
        // The length byte is the body's byte count. The second body below has 19 characters, so
        // 38.
        b.write(text.length);
        b.write(text, 0, text.length);
        return b.toByteArray();
    }

    @Test
    public void smsCodeReachesThePage() throws Exception {
        Recorder r = new Recorder(KYMH.mWebView);
        // getMessage waits for an incoming SMS and answers with the code. The broadcast carries
        // two PDUs; only the second holds digits, and the answer is its six-digit run, not the
        // lone 5.
        assertTrue(app.plugin("MessagePlugin").execute("getMessage", new JSONArray(), r));
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("您好"), pdu("您的验证码是482913，5分钟内有效")});
        RuntimeEnvironment.getApplication().sendBroadcast(sms, Manifest.permission.BROADCAST_SMS);
        assertEquals("482913", r.next().getStrMessage());
    }

    @Test
    public void unregisteredObserversStaySilent() throws Exception {
        // With observers switched off, login pushes no onSyncDone.
        ServiceHolder.getObserverService().observeAll(false);
        login("alice", "t1");
        assertNull(event("onSyncDone"));
    }

    @Test
    public void uncachedUsersAreFetchedToo() throws Exception {
        login("alice", "t1");
        // Both users come back even though none was looked up before.
        assertEquals(2, okList("getUsers", "{accounts:['alice','bob']}").length());
    }
}
