// Stands in for the NetEase NIM SDK: the client (services, local message store, recent sessions, observers).
package com.netease.nimlib.local;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One client of the local server. Requests are answered at once; every callback and observer runs on the main
 * looper, as with the real SDK.
 */
public final class LocalClient implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve,
        SystemMessageObserver, TeamService, TeamServiceObserver, UserService {
    private static final String CHANNEL = "nim_message";
    private static final long REVOKE_LIMIT_MS = 2 * 60 * 1000;
    private static final Comparator<MsgImpl> NEWEST_FIRST = new Comparator<MsgImpl>() {
        @Override
        public int compare(MsgImpl a, MsgImpl b) {
            int c = Long.compare(b.time, a.time);
            return c != 0 ? c : Long.compare(b.seq, a.seq);
        }
    };
    private static LocalClient instance;

    final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final SDKOptions options;
    public boolean notificationOn;
    private StatusCode status = StatusCode.UNLOGIN;
    String appKey;
    String account;
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;
    private MsgAttachmentParser parser;
    /** The local message database, by uuid. */
    final Map<String, MsgImpl> local = new LinkedHashMap<>();
    private final Map<String, Contact> recent = new LinkedHashMap<>();
    private final Map<String, User> userCache = new HashMap<>();

    private final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    final List<Observer<List<OnlineClient>>> clientObservers = new ArrayList<>();
    private final List<Observer<LoginSyncStatus>> syncObservers = new ArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private final List<Observer<IMMessage>> msgStatusObservers = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();
    final List<Observer<List<MessageReceipt>>> receiptObservers = new ArrayList<>();
    final List<Observer<RevokeMsgNotification>> revokeObservers = new ArrayList<>();
    final List<Observer<SystemMessage>> systemObservers = new ArrayList<>();
    final List<Observer<List<Team>>> teamUpdateObservers = new ArrayList<>();
    final List<Observer<Team>> teamRemoveObservers = new ArrayList<>();
    private final List<Observer<List<TeamMember>>> memberUpdateObservers = new ArrayList<>();
    final List<Observer<List<TeamMember>>> memberRemoveObservers = new ArrayList<>();

    private LocalClient(Context context, SDKOptions options) {
        this.context = context;
        this.options = options;
    }

    public static void init(Context context, SDKOptions options) {
        instance = new LocalClient(context.getApplicationContext(), options == null ? new SDKOptions() : options);
    }

    public static LocalClient get() {
        return instance;
    }

    public StatusCode getStatus() {
        return status;
    }

    /** A folder under sdkStorageRootPath (default {@code <filesDir>/nim}). */
    public static String storage(String folder) {
        String root = instance.options.sdkStorageRootPath;
        return (root != null ? root : instance.context.getFilesDir() + "/nim") + "/" + folder;
    }

    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---- building messages (MessageBuilder) ----

    public static IMMessage build(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content,
                                  MsgAttachment attachment) {
        MsgImpl m = new MsgImpl();
        m.uuid = LocalServer.newUuid();
        m.sessionId = sessionId;
        m.sessionType = type;
        m.msgType = msgType;
        m.from = instance.account;
        User me = instance.userCache.get(instance.account);
        m.fromNick = me == null ? null : me.name;
        m.time = System.currentTimeMillis();
        m.seq = LocalServer.nextSeq();
        m.content = content;
        m.attachment = attachment;
        return m;
    }

    public static IMMessage anchor(String sessionId, SessionTypeEnum type, long time) {
        MsgImpl m = new MsgImpl();
        m.uuid = "";
        m.sessionId = sessionId;
        m.sessionType = type;
        m.time = time;
        m.seq = Long.MAX_VALUE;
        return m;
    }

    public static IMMessage forward(IMMessage msg, String sessionId, SessionTypeEnum type) {
        MsgImpl src = (MsgImpl) msg;
        MsgImpl m = (MsgImpl) build(sessionId, type, src.msgType, src.content, src.attachment);
        m.attachStatus = src.attachStatus;
        m.config = src.config;
        m.remoteExt = src.remoteExt;
        return m;
    }

    // ---- plumbing ----

    private <T> Call<T> answer(int code, T value) {
        return new Call<>(main, code, value, null);
    }

    <T> void fire(List<Observer<T>> observers, T event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : new ArrayList<>(observers)) {
                    o.onEvent(event);
                }
            }
        });
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    void setStatus(StatusCode code) {
        status = code;
        fire(statusObservers, code);
    }

    // ---- AuthService ----

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        // Unlike the real SDK, the token is checked in-process against the local server with no
        // network. The status observers get UNLOGIN, LOGINING and LOGINED, then the sync observers
        // get BEGIN_SYNC and SYNC_COMPLETED. All of these are posted before the login callback,
        // which is posted only once the caller sets it.
        if (TextUtils.isEmpty(info.getAccount())) {
            return answer(414, null);
        }
        User user = LocalServer.account(info.getAppKey(), info.getAccount());
        if (user == null || !user.token.equals(info.getToken())) {
            setStatus(StatusCode.PWD_ERROR);
            return answer(302, null);
        }
        appKey = info.getAppKey();
        account = info.getAccount();
        userCache.put(account, user.copy());
        setStatus(StatusCode.UNLOGIN);
        setStatus(StatusCode.LOGINING);
        setStatus(StatusCode.LOGINED);
        fire(syncObservers, LoginSyncStatus.BEGIN_SYNC);
        fire(syncObservers, LoginSyncStatus.SYNC_COMPLETED);
        Call<LoginInfo> call = answer(200, info);
        List<OnlineClient> others = LocalServer.clients.get(account);
        if (others != null && !others.isEmpty()) {
            // The other online clients reach observeOtherClients only after the login callback has
            // run, the way a server push following the login reply would.
            call.after = new Runnable() {
                @Override
                public void run() {
                    fire(clientObservers, new ArrayList<>(others));
                }
            };
        }
        return call;
    }

    @Override
    public void logout() {
        account = null;
        setStatus(StatusCode.UNLOGIN);
    }

    @Override
    public InvocationFuture<Void> kickOtherClient(OnlineClient client) {
        List<OnlineClient> others = LocalServer.clients.get(account);
        if (others == null || !others.remove(client)) {
            return answer(404, null);
        }
        fire(clientObservers, new ArrayList<>(others));
        return answer(200, null);
    }

    // ---- AuthServiceObserver ----

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    @Override
    public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        observe(clientObservers, observer, register);
    }

    @Override
    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        observe(syncObservers, observer, register);
    }

    // ---- MsgService: sending ----

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        // resend is ignored here, so a resent message goes through exactly the same checks, upload
        // and store as a new one.
        MsgImpl m = (MsgImpl) msg;
        if (m == null) {
            return answer(414, null);
        }
        m.from = account;
        m.status = MsgStatusEnum.sending;
        int code = 200;
        if (account == null) {
            code = 408;
        } else if (m.sessionType == SessionTypeEnum.Team) {
            TeamImpl t = LocalServer.teams.get(m.sessionId);
            code = t == null ? 803 : t.member(account) == null ? 804 : 200;
        }
        IOException error = null;
        if (code == 200) {
            try {
                // The attachment goes to the local server rather than over the network. An
                // IOException marks both the attachment and the message failed, and it reaches the
                // callback through onException instead of onFailed.
                LocalServer.upload(m);
            } catch (IOException e) {
                error = e;
                m.attachStatus = AttachStatusEnum.fail;
            }
        }
        m.status = code == 200 && error == null ? MsgStatusEnum.success : MsgStatusEnum.fail;
        store(m);
        if (m.status == MsgStatusEnum.success) {
            if (m.config == null || m.config.enableRoaming) {
                LocalServer.roam(account, m);
            }
            LocalServer.keepForReceivers(m.copy());
        }
        fire(msgStatusObservers, m.copy());
        fire(recentObservers, Collections.singletonList(touch(m, false)));
        return new Call<>(main, code, null, error);
    }

    private void store(MsgImpl m) {
        local.put(m.uuid, m.copy());
    }

    /** The session's recent entry now ends with m; returns a copy of it. */
    private Contact touch(MsgImpl m, boolean unread) {
        Contact c = recent.get(key(m.sessionId, m.sessionType));
        if (c == null) {
            c = new Contact(m.sessionId, m.sessionType);
            recent.put(key(m.sessionId, m.sessionType), c);
        }
        if (c.last == null || !m.olderThan(c.last)) {
            c.last = m.copy();
        }
        c.unread += unread ? 1 : 0;
        return c.copy();
    }

    private static String key(String sessionId, SessionTypeEnum type) {
        return type.getValue() + "/" + sessionId;
    }

    /** A message the server pushes to this client. */
    void receive(MsgImpl m) {
        MsgAttachment a = m.attachment;
        if (parser != null && a != null && !(a instanceof FileAttachment) && !(a instanceof NotificationAttachment)) {
            m.attachment = parser.parse(a.toJson(true));
        }
        store(m);
        boolean chatting = m.inSession(chattingAccount, chattingType);
        Contact c = touch(m, !chatting && (m.config == null || m.config.enableUnreadCount));
        fire(receiveObservers, Collections.singletonList(m.copy()));
        fire(recentObservers, Collections.singletonList(c));
        if (notificationOn && chattingAccount == null && (m.config == null || m.config.enablePush)) {
            notify(m);
        }
    }

    private void notify(MsgImpl m) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Unlike the real SDK, only the sound and LED settings of StatusBarNotificationConfig are
        // used here. Vibration is always enabled, and the small icon is the app's own.
        StatusBarNotificationConfig cfg = options.statusBarNotificationConfig;
        NotificationChannel channel = new NotificationChannel(CHANNEL, "IM", NotificationManager.IMPORTANCE_DEFAULT);
        Notification.Builder b = new Notification.Builder(context, CHANNEL);
        if (cfg != null && cfg.notificationSound != null) {
            channel.setSound(Uri.parse(cfg.notificationSound), new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        }
        if (cfg != null && cfg.ledARGB != -1) {
            channel.enableLights(true);
            channel.setLightColor(cfg.ledARGB);
            b.setLights(cfg.ledARGB, cfg.ledOnMs, cfg.ledOffMs);
        }
        channel.enableVibration(true);
        nm.createNotificationChannel(channel);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            b.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        int icon = context.getApplicationInfo().icon;
        b.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(m.fromNick != null ? m.fromNick : m.from)
                .setContentText(TextUtils.isEmpty(m.content) ? "[" + m.msgType + "]" : m.content)
                .setWhen(m.time)
                .setAutoCancel(true);
        nm.notify(key(m.sessionId, m.sessionType).hashCode(), b.build());
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify) {
        MsgImpl m = (MsgImpl) msg;
        store(m);
        fire(recentObservers, Collections.singletonList(touch(m, false)));
        if (notify) {
            fire(receiveObservers, Collections.singletonList(m.copy()));
        }
        return answer(200, null);
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage msg, boolean notify, long time) {
        ((MsgImpl) msg).time = time;
        return saveMessageToLocal(msg, notify);
    }

    /** Only an incoming P2P message can be acknowledged as read. */
    @Override
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage msg) {
        // The message is only checked and answered here: no receipt is passed to the other side
        // from this method, whereas the real SDK notifies the sender's receipt observers.
        boolean ok = account != null && msg.getDirect() == MsgDirectionEnum.In
                && msg.getSessionType() == SessionTypeEnum.P2P && msg.getSessionId().equals(sessionId);
        return answer(ok ? 200 : 414, null);
    }

    /** Only one's own sent message, within two minutes. */
    @Override
    public InvocationFuture<Void> revokeMessage(IMMessage msg) {
        if (account == null || !account.equals(msg.getFromAccount()) || msg.getDirect() != MsgDirectionEnum.Out) {
            return answer(414, null);
        }
        if (System.currentTimeMillis() - msg.getTime() > REVOKE_LIMIT_MS) {
            return answer(508, null);
        }
        // The message is dropped only from this client's store and this account's roaming copy,
        // and no revoke notification is fired from here.
        local.remove(msg.getUuid());
        LocalServer.roaming.getOrDefault(account, new HashMap<>()).remove(msg.getUuid());
        return answer(200, null);
    }

    /** Fetches the attachment from its url into getPathForSave(). */
    @Override
    public InvocationFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
        // Unlike the real SDK, nothing is fetched over the network: the url's path is read as a
        // local file and copied. thumb is ignored, so a thumbnail request gets the full file.
        MsgImpl stored = local.get(msg.getUuid());
        if (stored == null || !(stored.attachment instanceof FileAttachment)) {
            return answer(414, null);
        }
        FileAttachment a = (FileAttachment) stored.attachment;
        File src = a.getUrl() == null ? null : new File(Uri.parse(a.getUrl()).getPath());
        int code = 200;
        IOException error = null;
        if (src == null || !src.exists()) {
            code = 404;
        } else {
            try {
                copy(src, new File(a.getPathForSave()));
                a.setPath(a.getPathForSave());
            } catch (IOException e) {
                error = e;
            }
        }
        stored.attachStatus = code == 200 && error == null ? AttachStatusEnum.transferred : AttachStatusEnum.fail;
        return new Call<>(main, code, null, error);
    }

    /** Stores the message's local extension. */
    @Override
    public void updateIMMessage(IMMessage msg) {
        // Other changes made to msg, such as content, status or remote extension, are not written
        // back by this method.
        MsgImpl stored = local.get(msg.getUuid());
        if (stored != null) {
            stored.localExt = msg.getLocalExtension() == null ? null : new HashMap<>(msg.getLocalExtension());
        }
    }

    @Override
    public void updateIMMessageStatus(IMMessage msg) {
        MsgImpl stored = local.get(msg.getUuid());
        if (stored != null) {
            stored.status = msg.getStatus();
        }
    }

    // ---- MsgService: history ----

    @Override
    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> list = new ArrayList<>();
        for (String uuid : uuids) {
            MsgImpl m = local.get(uuid);
            if (m != null) {
                list.add(m.copy());
            }
        }
        return list;
    }

    /** The anchor's session, older than the anchor, newest first (oldest first with asc). */
    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                int limit, boolean asc) {
        // direction is ignored: the result is always the anchor session's messages older than the
        // anchor. A limit of zero or less falls back to 100 in older, so 150 older messages with
        // limit 0 give the newest 100.
        List<IMMessage> list = older(local.values(), (MsgImpl) anchor, limit);
        if (asc) {
            Collections.reverse(list);
        }
        return answer(200, list);
    }

    /** From the server's copy; persist also keeps the messages in the local store. */
    @Override
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        Map<String, MsgImpl> server = LocalServer.roaming.getOrDefault(account, new HashMap<>());
        List<IMMessage> list = older(server.values(), (MsgImpl) anchor, limit);
        if (persist) {
            for (IMMessage m : list) {
                // putIfAbsent keeps an existing local copy, so a message already stored keeps its
                // local status and local extension rather than the server's.
                local.putIfAbsent(m.getUuid(), ((MsgImpl) m).copy());
            }
        }
        return answer(200, list);
    }

    private static List<IMMessage> older(Collection<MsgImpl> store, MsgImpl anchor, int limit) {
        List<MsgImpl> found = new ArrayList<>();
        if (anchor != null) {
            for (MsgImpl m : store) {
                if (m.inSession(anchor.sessionId, anchor.sessionType) && m.olderThan(anchor)) {
                    found.add(m);
                }
            }
        }
        found.sort(NEWEST_FIRST);
        List<IMMessage> list = new ArrayList<>();
        for (MsgImpl m : found.subList(0, Math.min(found.size(), limit > 0 ? limit : 100))) {
            list.add(m.copy());
        }
        return list;
    }

    @Override
    public void deleteChattingHistory(IMMessage msg) {
        if (msg != null) {
            local.remove(msg.getUuid());
        }
    }

    @Override
    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        for (Iterator<MsgImpl> it = local.values().iterator(); it.hasNext(); ) {
            if (it.next().inSession(account, sessionType)) {
                it.remove();
            }
        }
    }

    @Override
    public void clearMsgDatabase(boolean clearRecent) {
        local.clear();
        if (clearRecent) {
            recent.clear();
        }
    }

    // ---- MsgService: recent sessions ----

    /** "all" (session list) keeps notifications off; a session also has its unread cleared. */
    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
        chattingType = sessionType;
        if (account != null && !MSG_CHATTING_ACCOUNT_ALL.equals(account)) {
            clearUnreadCount(account, sessionType);
        }
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return answer(200, queryRecentContactsBlock());
    }

    @Override
    public List<RecentContact> queryRecentContactsBlock() {
        List<Contact> list = new ArrayList<>();
        for (Contact c : recent.values()) {
            list.add(c.copy());
        }
        list.sort(new Comparator<Contact>() {
            @Override
            public int compare(Contact a, Contact b) {
                return NEWEST_FIRST.compare(a.last, b.last);
            }
        });
        return new ArrayList<>(list);
    }

    /** Keeps the contact's extension as JSON (null values too) and reads it back, as a persisting SDK does. */
    @Override
    public void updateRecent(RecentContact contact) {
        Contact c = recent.get(key(contact.getContactId(), contact.getSessionType()));
        if (c != null) {
            c.extension = contact.getExtension() == null ? null
                    : JSON.parseObject(JSON.toJSONString(contact.getExtension(), SerializerFeature.WriteMapNullValue));
            fire(recentObservers, Collections.singletonList(c.copy()));
        }
    }

    @Override
    public void deleteRecentContact(RecentContact contact) {
        deleteRecentContact2(contact.getContactId(), contact.getSessionType());
    }

    @Override
    public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        recent.remove(key(account, sessionType));
    }

    /** Zeroes the session's unread count and marks its incoming messages read. */
    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        Contact c = recent.get(key(account, sessionType));
        if (c != null) {
            c.unread = 0;
            for (MsgImpl m : local.values()) {
                if (m.inSession(account, sessionType) && m.status == MsgStatusEnum.unread) {
                    m.status = MsgStatusEnum.read;
                }
            }
            fire(recentObservers, Collections.singletonList(c.copy()));
        }
    }

    @Override
    public int getTotalUnreadCount() {
        int n = 0;
        for (Contact c : recent.values()) {
            n += c.unread;
        }
        return n;
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    // ---- MsgServiceObserve, SystemMessageObserver ----

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(receiveObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(msgStatusObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentObservers, observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        observe(receiptObservers, observer, register);
    }

    @Override
    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        observe(revokeObservers, observer, register);
    }

    @Override
    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        observe(systemObservers, observer, register);
    }

    // ---- TeamService: the teams this account is in ----

    private TeamImpl myTeam(String tid) {
        TeamImpl t = LocalServer.teams.get(tid);
        return t != null && t.member(account) != null ? t : null;
    }

    @Override
    public InvocationFuture<Team> queryTeam(String teamId) {
        TeamImpl t = myTeam(teamId);
        return answer(t == null ? 803 : 200, t);
    }

    @Override
    public InvocationFuture<List<Team>> queryTeamList() {
        List<Team> list = new ArrayList<>();
        for (TeamImpl t : LocalServer.teams.values()) {
            if (t.member(account) != null) {
                list.add(t);
            }
        }
        return answer(200, list);
    }

    @Override
    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        TeamImpl t = myTeam(teamId);
        return answer(t == null ? 803 : 200, t == null ? null : members(t, false));
    }

    @Override
    public InvocationFuture<TeamMember> queryTeamMember(String teamId, String account) {
        TeamImpl t = myTeam(teamId);
        TeamMember m = t == null ? null : t.member(account);
        return answer(t == null ? 803 : m == null ? 804 : 200, m);
    }

    @Override
    public List<TeamMember> queryMutedTeamMembers(String teamId) {
        TeamImpl t = myTeam(teamId);
        return t == null ? new ArrayList<>() : members(t, true);
    }

    private static List<TeamMember> members(TeamImpl t, boolean mutedOnly) {
        List<TeamMember> list = new ArrayList<>();
        for (TeamImpl.Member m : t.members.values()) {
            if (m.inTeam && (m.mute || !mutedOnly)) {
                list.add(m);
            }
        }
        return list;
    }

    /** One's own nick, or anyone's for the owner or a manager. */
    @Override
    public InvocationFuture<Void> updateMemberNick(String teamId, String account, String nick) {
        TeamImpl t = myTeam(teamId);
        if (t == null) {
            return answer(803, null);
        }
        TeamImpl.Member target = t.member(account);
        if (target == null) {
            return answer(804, null);
        }
        if (!account.equals(this.account) && t.member(this.account).type == TeamImpl.NORMAL) {
            return answer(802, null);
        }
        target.nick = nick;
        fire(memberUpdateObservers, Collections.singletonList(target));
        return answer(200, null);
    }

    // ---- TeamServiceObserver ----

    @Override
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        observe(teamUpdateObservers, observer, register);
    }

    @Override
    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        observe(teamRemoveObservers, observer, register);
    }

    @Override
    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        observe(memberUpdateObservers, observer, register);
    }

    @Override
    public void observeMemberRemove(Observer<List<TeamMember>> observer, boolean register) {
        observe(memberRemoveObservers, observer, register);
    }

    // ---- UserService ----

    @Override
    public NimUserInfo getUserInfo(String account) {
        return userCache.get(account);
    }

    @Override
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String a : accounts) {
            if (userCache.containsKey(a)) {
                list.add(userCache.get(a));
            }
        }
        return list;
    }

    /** Copies the server's profiles of the known accounts into the cache. */
    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String a : accounts) {
            User u = LocalServer.account(appKey, a);
            if (u != null) {
                userCache.put(a, u.copy());
                list.add(userCache.get(a));
            }
        }
        return answer(200, list);
    }

    @Override
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        if (account == null) {
            return answer(1000, null);
        }
        User u = LocalServer.account(appKey, account);
        for (Map.Entry<UserInfoFieldEnum, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            // Only name, avatar, gender and extension are applied. Any other field, such as a
            // signature or birthday, is skipped without an error, and the answer is still 200.
            switch (e.getKey()) {
                case Name: u.name = (String) v; break;
                case AVATAR: u.avatar = (String) v; break;
                case GENDER: u.gender = GenderEnum.typeOfValue((Integer) v); break;
                case EXTEND: u.extension = v instanceof Map ? new JSONObject((Map<?, ?>) v).toString() : (String) v; break;
            }
        }
        userCache.put(account, u.copy());
        return answer(200, null);
    }
}
