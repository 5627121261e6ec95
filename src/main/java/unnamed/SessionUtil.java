/*
 * Converts recent-session (RecentContact) records to and from JSON for the bridge.
 * recentSessionToJson looks up the full last message through MessageHistoryService and, when
 * found, reuses MessageUtil.messageToJson for it. When the message is not found, it builds a
 * smaller lastMsg from the session's own fields. recentSessionsToJson applies this to a list, and
 * recentSessionFromJson builds a RecentSession from flat JSON fields.
 */
package unnamed;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;
import java.util.Map;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionUtil {

    private static String TAG = "nim-SessionUtil";

    /**
     * json 数据解析成会话结构体
     */
    public static RecentContact recentSessionFromJson(JSONObject obj) {
        // Missing string keys read as empty strings and missing numbers as 0, so a partial object
        // still yields a RecentSession.
        String contactId = obj.optString("contactId");
        String content = obj.optString("content");
        String fromAccount = obj.optString("fromAccount");
        String fromNick = obj.optString("fromNick");
        String msgStatus = obj.optString("msgStatus");
        String sessionType = obj.optString("sessionType");
        String msgType = obj.optString("msgType");

        // 其他字段
        obj.optString("attachment");
        String recentMsgId = obj.optString("recentMsgId");
        long tag = obj.optLong("tag");
        long time = obj.optLong("time");
        int unreadCount = obj.optInt("unreadCount");

        return new RecentSession(contactId, fromAccount, fromNick, sessionType, recentMsgId, msgType, msgStatus, unreadCount, content, time, tag);
    }

    /**
     * 解析RecentContact数据
     */
    public static JSONObject recentSessionToJson(RecentContact session) {
        // Returns null for a null session, unlike MessageUtil.messageToJson, which returns an
        // empty object. A JSONException is logged and reported, and the partly filled object is
        // returned.
        JSONObject obj = new JSONObject();
        if (session == null) {
            return null;
        }
        try {
            JSONObject msg = new JSONObject();
            String uuid = session.getRecentMessageId();
            IMMessage imMsg = new MessageHistoryService().queryMessage(uuid);
            if (imMsg != null) {
                msg = MessageUtil.messageToJson(imMsg);
            } else {
                msg.put("id", session.getRecentMessageId());
                MsgTypeEnum msgType = session.getMsgType();
                if (msgType != null) {
                    msg.put("type", msgType.toString());
                }
                msg.put("content", session.getContent());
                MsgStatusEnum msgStatus = session.getMsgStatus();
                if (msgStatus != null) {
                    msg.put("status", msgStatus.toString());
                }
                msg.put("from", session.getFromAccount());
                msg.put("fromNick", session.getFromNick());
            }
            SessionTypeEnum sessionType = session.getSessionType();
            if (sessionType != null) {
                obj.put("scene", sessionType.getValue());
            }
            obj.put("id", session.getContactId());
            obj.put("unreadCount", session.getUnreadCount());
            obj.put("lastMsgTime", session.getTime());

            Map<String, Object> ext = session.getExtension();
            if (ext != null && ext.size() > 0) {
                JSONObject extJson = BridgeUtils.getJsonFromMap(ext);
                // atMsg is re-parsed from text into an array, the same way MessageUtil treats
                // atList.
                if (extJson.has("atMsg")) {
                    extJson.put("atMsg", new JSONArray(extJson.getString("atMsg")));
                }
                obj.put("extension", extJson);
            }
            obj.put("lastMsg", msg);
        } catch (JSONException e) {
            LOG.e(TAG, "解析会话出错", e);
            BridgeUtils.sendError("SessionUtil.destructRecentContact", e.getMessage(), session.getRecentMessageId());
        }
        return obj;
    }

    public static JSONArray recentSessionsToJson(List<RecentContact> sessions) {
        // Null or empty input gives an empty array. Otherwise there is one entry per session, in
        // the list's order.
        JSONArray list = new JSONArray();
        if (sessions != null && sessions.size() > 0) {
            for (RecentContact session : sessions) {
                JSONObject obj = recentSessionToJson(session);
                list.put(obj);
            }
        }
        return list;
    }

}
