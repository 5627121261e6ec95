// Stands in for the NetEase NIM SDK: the IM server side (accounts, teams, roaming store) and what peers do.
package com.netease.nimlib.local;

import android.net.Uri;

import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.MuteMemberAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server the local client talks to. Its accounts come from the JSON file named by the system property
 * {@value #ACCOUNTS}: {@code [{"appKey":..,"account":..,"token":..,"nick":..,"avatar":..,"gender":0..2}]}.
 * The files that messages carry are kept in {@code nos/} beside that file.
 * The public methods are what other users and devices do: send, read, revoke, log in, and manage teams.
 */
public final class LocalServer {
    public static final String ACCOUNTS = "nim.accounts";

    static final Map<String, User> accounts = new HashMap<>();
    static final Map<String, TeamImpl> teams = new LinkedHashMap<>();
    /** Per account, the messages the server keeps for it (roaming). */
    static final Map<String, Map<String, MsgImpl>> roaming = new HashMap<>();
    static final Map<String, List<OnlineClient>> clients = new HashMap<>();
    private static long seq;

    static {
        reset();
    }

    /** Forgets everything and reads the accounts file again. */
    public static void reset() {
        accounts.clear();
        teams.clear();
        roaming.clear();
        clients.clear();
        String path = System.getProperty(ACCOUNTS);
        if (path == null) {
            return;
        }
        try {
            JSONArray list = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                JSONObject a = list.getJSONObject(i);
                User u = new User(a.getString("appKey"), a.getString("account"), a.getString("token"));
                u.name = a.optString("nick", null);
                u.avatar = a.optString("avatar", null);
                u.gender = GenderEnum.typeOfValue(a.optInt("gender"));
                accounts.put(u.appKey + "/" + u.account, u);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad accounts file " + path, e);
        }
    }

    static User account(String appKey, String account) {
        return accounts.get(appKey + "/" + account);
    }

    static long nextSeq() {
        return ++seq;
    }

    static String newUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static void roam(String account, MsgImpl m) {
        if (account != null) {
            Map<String, MsgImpl> kept = roaming.get(account);
            if (kept == null) {
                kept = new LinkedHashMap<>();
                roaming.put(account, kept);
            }
            kept.put(m.uuid, m.copy());
        }
    }

    /** Copies the attachment's file to the server's file store (NOS) and gives it the url there. */
    static void upload(MsgImpl m) throws IOException {
        if (m.attachment instanceof FileAttachment && ((FileAttachment) m.attachment).getUrl() == null) {
            FileAttachment a = (FileAttachment) m.attachment;
            File nos = new File(new File(System.getProperty(ACCOUNTS)).getAbsoluteFile().getParent(),
                    "nos/" + m.uuid + (a.getExtension().isEmpty() ? "" : "." + a.getExtension()));
            LocalClient.copy(new File(a.getPath()), nos);
            // The url set here is a file: Uri of the copy under nos/, where the real NOS store
            // gives an http(s) download url.
            a.setUrl(Uri.fromFile(nos).toString());
            m.attachStatus = AttachStatusEnum.transferred;
        }
    }

    /**
     * User {@code from} sends msg (built with MessageBuilder; its session id names the receiving account, or the
     * team). The server keeps it for every receiver, and the logged-in client gets it if it is one of them.
     */
    public static IMMessage deliver(String from, IMMessage msg) throws IOException {
        LocalClient client = LocalClient.get();
        MsgImpl m = ((MsgImpl) msg).copy();
        // Each delivery gets a new uuid here, so the copy returned and the copies kept for
        // receivers carry a uuid other than the one the passed message was built with; in the NIM
        // SDK the uuid set when a message is built is the one the receivers see.
        m.uuid = newUuid();
        m.from = from;
        User sender = account(client.appKey, from);
        m.fromNick = sender == null ? null : sender.name;
        m.time = System.currentTimeMillis();
        m.seq = nextSeq();
        upload(m);
        if (m.attachment instanceof FileAttachment) {
            ((FileAttachment) m.attachment).setPath(null);
        }
        if (keepForReceivers(m).contains(client.account)) {
            client.receive(m);
        }
        return m.copy();
    }

    /** Makes the sent message m an incoming one and keeps it for each of its receivers; returns them. */
    static List<String> keepForReceivers(MsgImpl m) {
        m.direct = MsgDirectionEnum.In;
        m.status = MsgStatusEnum.unread;
        if (m.attachment instanceof FileAttachment) {
            m.attachStatus = AttachStatusEnum.def;
        }
        List<String> receivers = new ArrayList<>();
        if (m.sessionType == SessionTypeEnum.Team) {
            TeamImpl t = teams.get(m.sessionId);
            for (TeamImpl.Member member : t.members.values()) {
                if (member.inTeam && !member.account.equals(m.from)) {
                    receivers.add(member.account);
                }
            }
        } else {
            receivers.add(m.sessionId);
            m.sessionId = m.from;
        }
        for (String r : receivers) {
            roam(r, m);
        }
        return receivers;
    }

    /** The peer of a P2P session has read the messages up to time. */
    public static void deliverReceipt(String sessionId, long time) {
        LocalClient c = LocalClient.get();
        c.fire(c.receiptObservers, Collections.singletonList(new MessageReceipt(sessionId, time)));
    }

    /** {@code account} revokes the message uuid that the logged-in client received. */
    public static void revokeFromPeer(String uuid, String account) {
        LocalClient c = LocalClient.get();
        MsgImpl m = c.local.remove(uuid);
        roaming.getOrDefault(c.account, new HashMap<>()).remove(uuid);
        if (m != null) {
            c.fire(c.revokeObservers, new RevokeMsgNotification(m, account));
        }
    }

    /** Another device logs in with the logged-in account. */
    public static void otherClientLogin(String os, int clientType, String ip, long loginTime) {
        LocalClient c = LocalClient.get();
        List<OnlineClient> list = clients.get(c.account);
        if (list == null) {
            list = new ArrayList<>();
            clients.put(c.account, list);
        }
        list.add(new OnlineClient() {
            @Override public String getOs() { return os; }
            @Override public int getClientType() { return clientType; }
            @Override public long getLoginTime() { return loginTime; }
            @Override public String getClientIp() { return ip; }
        });
        c.fire(c.clientObservers, new ArrayList<>(list));
    }

    /** Another device logs in and pushes the logged-in client out. */
    public static void kickedByOtherClient() {
        LocalClient c = LocalClient.get();
        c.account = null;
        c.setStatus(StatusCode.KICK_BY_OTHER_CLIENT);
    }

    public static void deliverSystemMessage(SystemMessageType type, String from, String target, String content,
                                            Object attachObject) {
        LocalClient c = LocalClient.get();
        c.fire(c.systemObservers, new SystemMessage(nextSeq(), type, from, target, content,
                System.currentTimeMillis(), attachObject));
    }

    /** A team owned by owner, with the other members given. */
    public static Team addTeam(String tid, String name, String owner, String... members) {
        long now = System.currentTimeMillis();
        TeamImpl t = new TeamImpl(tid, name, owner, now);
        t.members.put(owner, new TeamImpl.Member(tid, owner, TeamImpl.OWNER, now));
        for (String m : members) {
            t.members.put(m, new TeamImpl.Member(tid, m, TeamImpl.NORMAL, now));
        }
        teams.put(tid, t);
        return t;
    }

    /** The server's notice of a team change (from no account) in the team session. */
    private static void notifyTeam(String tid, NotificationAttachment a) throws IOException {
        deliver(null, LocalClient.build(tid, SessionTypeEnum.Team, MsgTypeEnum.notification, null, a));
    }

    public static void setMuted(String tid, String account, boolean mute) throws IOException {
        teams.get(tid).members.get(account).mute = mute;
        notifyTeam(tid, new MuteMemberAttachment(Collections.singletonList(account), mute));
    }

    public static void renameTeam(String tid, String name) throws IOException {
        TeamImpl t = teams.get(tid);
        t.name = name;
        notifyTeam(tid, new UpdateTeamAttachment(Collections.singletonMap(TeamFieldEnum.Name, name)));
        LocalClient c = LocalClient.get();
        if (t.member(c.account) != null) {
            c.fire(c.teamUpdateObservers, Collections.singletonList(t));
        }
    }

    public static void dismissTeam(String tid) {
        TeamImpl t = teams.remove(tid);
        LocalClient c = LocalClient.get();
        if (t.member(c.account) != null) {
            c.fire(c.teamRemoveObservers, t);
        }
    }

    public static void removeMember(String tid, String account) throws IOException {
        TeamImpl t = teams.get(tid);
        TeamImpl.Member m = t.member(account);
        LocalClient c = LocalClient.get();
        boolean mine = t.member(c.account) != null;
        notifyTeam(tid, new MemberChangeAttachment(NotificationType.KickMember, Collections.singletonList(account)));
        m.inTeam = false;
        if (mine) {
            c.fire(c.memberRemoveObservers, Collections.singletonList(m));
        }
    }
}
