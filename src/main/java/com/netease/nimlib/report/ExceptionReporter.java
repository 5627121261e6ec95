/*
 * Sends runtime error reports for connection, login and heartbeat timeouts, and for packet
 * decoding errors, to an HTTP endpoint. A single instance, built on the first getInstance call
 * through a holder class, reads the app key and stays disabled for good when that key is empty.
 * The timeout methods find the server address, from LinkManager for the IM link or from the
 * chatroom plugin for a room. Every report method builds a map of shared identity fields plus
 * event fields and hands it to sendReport, which sends only when the network is up and logs the
 * outcome.
 */
package com.netease.nimlib.report;

import android.text.TextUtils;

import com.netease.nimlib.NimSdk;
import com.netease.nimlib.device.DeviceIds;
import com.netease.nimlib.link.socket.connection.LinkManager;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.net.http.request.HttpManager;
import com.netease.nimlib.k.a.c.RequestBuilder;
import com.netease.nimlib.plugin.interact.IChatRoomInteract;
import com.netease.nimlib.plugin.interact.InteractPluginManager;
import com.netease.nimlib.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行时异常上报
 */
public final class ExceptionReporter {

    private final String appKey;
    private final boolean enabled;

    private ExceptionReporter() {
        this.appKey = DeviceIds.getAppKey();
        // Fixed at construction; every report method checks it first, so an empty app key silences
        // all reports.
        enabled = !TextUtils.isEmpty(appKey);
        // The HTTP layer is initialised here, before any report can be sent.
        HttpManager.getInstance().init(NimSdk.getContext());
    }

    /**
     * The JVM loads this class only on the first getInstance call, so construction is lazy and
     * happens once without explicit locking.
     */
    private static final class InstanceHolder {
        private final static ExceptionReporter INSTANCE = new ExceptionReporter();
    }

    public static ExceptionReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void reportImConnectTimeout() {
        if (enabled) {
            reportConnectTimeout("im", LinkManager.getInstance().getServerAddress(), null);
        }
    }

    public final void reportChatRoomConnectTimeout(String roomId) {
        if (enabled) {
            // If the chatroom plugin is not present, no report is made.
            IChatRoomInteract chatRoomInteract = (IChatRoomInteract) InteractPluginManager.getInstance().getPlugin(IChatRoomInteract.class);
            if (chatRoomInteract != null) {
                reportConnectTimeout("chatroom", chatRoomInteract.getRoomLinkAddress(roomId), roomId);
            }
        }
    }

    private void reportConnectTimeout(String type, String server, String roomId) {
        // Re-checked here; a null or empty server address also cancels the report.
        if (!enabled || TextUtils.isEmpty(server)) {
            return;
        }

        Map<String, String> paramMap = baseParams();
        paramMap.put("event", "connect_timeout");
        paramMap.put("type", type);
        paramMap.put("server", server);
        // Room is added only for chatroom reports; IM callers pass null.
        if (!TextUtils.isEmpty(roomId)) {
            paramMap.put("room", roomId);
        }
        sendReport(paramMap, type + " connection timeout");
    }

    public final void reportImLoginTimeout() {
        if (enabled) {
            reportLoginTimeout("im", LinkManager.getInstance().getServerAddress(), null);
        }
    }

    public final void reportChatRoomLoginTimeout(String roomId) {
        if (enabled) {
            IChatRoomInteract chatRoomInteract = (IChatRoomInteract) InteractPluginManager.getInstance().getPlugin(IChatRoomInteract.class);
            if (chatRoomInteract != null) {
                reportLoginTimeout("chatroom", chatRoomInteract.getRoomLinkAddress(roomId), roomId);
            }
        }
    }

    private void reportLoginTimeout(String type, String server, String roomId) {
        if (!enabled || TextUtils.isEmpty(server)) {
            return;
        }

        Map<String, String> paramMap = baseParams();
        paramMap.put("event", "login_timeout");
        paramMap.put("type", type);
        paramMap.put("server", server);
        if (!TextUtils.isEmpty(roomId)) {
            paramMap.put("room", roomId);
        }

        sendReport(paramMap, type + " login timeout");
    }

    public final void reportImPingTimeout() {
        if (enabled) {
            reportPingTimeout("im", LinkManager.getInstance().getServerAddress(), null);
        }
    }

    public final void reportChatRoomPingTimeout(String roomId) {
        if (enabled) {
            IChatRoomInteract chatRoomInteract = (IChatRoomInteract) InteractPluginManager.getInstance().getPlugin(IChatRoomInteract.class);
            if (chatRoomInteract != null) {
                reportPingTimeout("chatroom", chatRoomInteract.getRoomLinkAddress(roomId), roomId);
            }
        }
    }

    private void reportPingTimeout(String type, String server, String roomId) {
        if (!enabled || TextUtils.isEmpty(server)) {
            return;
        }

        Map<String, String> paramMap = baseParams();
        paramMap.put("event", "ping_timeout");
        paramMap.put("type", type);
        paramMap.put("server", server);
        if (!TextUtils.isEmpty(roomId)) {
            paramMap.put("room", roomId);
        }

        sendReport(paramMap, type + " heart beat timeout");
    }

    public final void reportPacketError(int sid, int cid, String desc) {
        if (!enabled) {
            return;
        }

        Map<String, String> paramMap = baseParams();
        paramMap.put("event", "packet_error");
        // Zero ids are left out, so sid 0, cid 5 and an empty desc yield only event and cid "5" on
        // top of the base fields.
        if (sid != 0) {
            paramMap.put("sid", String.valueOf(sid));
        }

        if (cid != 0) {
            paramMap.put("cid", String.valueOf(cid));
        }

        if (!TextUtils.isEmpty(desc)) {
            paramMap.put("desc", desc);
        }

        sendReport(paramMap, " connection decode error");
    }

    private static Map<String, String> baseParams() {
        // A fresh map on each call, so event fields from one report never leak into another.
        Map<String, String> param = new HashMap<>();
        param.put("appkey", NimSdk.getAppKey());
        param.put("uid", NimSdk.getUid());
        param.put("os", "aos");
        param.put("session", NimSdk.getSessionId());
        return param;
    }

    private void sendReport(Map<String, String> param, final String description) {
        if (NetworkUtils.isNetworkAvailable(NimSdk.getContext())) {
            // The request is built from the appKey field read at construction together with the
            // parameter map.
            HttpManager.getInstance().send(RequestBuilder.build(appKey, param), new HttpManager.ResponseCallback() {

                @Override
                public void onError(int responseCode, Throwable e) {
                    String msg = "report " + description + " ";
                    if (responseCode == 200) {
                        msg += "success!";
                    } else {
                        String reason = e == null ? null : e.getMessage();
                        msg += "failed, code=" + responseCode + ", e=" + reason;
                    }
                    Logger.error(msg);
                }
            });
        } else {
            // Without a network the report is dropped, not queued for a later retry.
            Logger.warn("unable to report nim runtime exception, as network is unavailable!");
        }
    }
}
