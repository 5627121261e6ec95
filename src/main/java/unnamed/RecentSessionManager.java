/*
 * Carries out the page's session commands against the SDK's MsgService. These cover marking which
 * chat page is open, querying and deleting recent sessions, clearing and counting unread messages,
 * and updating the badge. For Team sessions it also keeps a list of @ entries in the recent
 * contact's extension. Most commands send nothing back: getTotalUnread replies at once, and
 * queryRecent replies later through RecentContactCallback, which reads this instance's
 * callbackContext. The static @ helpers load recent contacts with a blocking query.
 */
package unnamed;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于管理消息会话管理相关操作
 */
public class RecentSessionManager {

    /**
     * Set by queryRecent and read by RecentContactCallback when the result arrives; if a second
     * query starts before the first returns, both replies go to the newer context.
     */
    CallbackContext callbackContext = null;
    private RequestCallbackWrapper<List<RecentContact>> recentCallback = new RecentContactCallback(this);

    public void setChattingState(JSONObject obj, CallbackContext cb) {
        boolean isIn = obj.optBoolean("isIn");
        String pageType = obj.optString("pageType");
        String sessionId = obj.optString("sessionId");
        // A missing sessionType reads as 0 through optInt before it is mapped.
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(obj.optInt("sessionType"));

        if (isIn) {
            // SESSION tells the SDK the session list is open and CHAT names the open session. Any
            // other page type changes nothing in the SDK but is still recorded in SessionContext.
            if (pageType.equals("SESSION"))
                NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
            else if (pageType.equals("CHAT"))
                NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
            // SessionContext receives the page type here, not an account id.
            SessionContext.setCurrentAccount(pageType);
            SessionContext.setCurrentSessionType(sessionType);
            SessionContext.setCurrentSessionId(sessionId);
        } else {
            // Leaving clears the SDK's chatting account and every SessionContext field set above.
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                    SessionTypeEnum.None);
            SessionContext.setCurrentAccount(null);
            SessionContext.setCurrentSessionType(null);
            SessionContext.setCurrentSessionId(null);
        }
    }

    public void queryRecent(CallbackContext cb) {
        callbackContext = cb;
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(recentCallback);
    }

    public void deleteRecent(JSONObject obj, CallbackContext cb) {
        RecentContact contact = SessionUtil.recentSessionFromJson(obj);
        NIMClient.getService(MsgService.class).deleteRecentContact(contact);
    }

    public void deleteRecentBySession(JSONObject obj, CallbackContext cb) {
        String to = obj.optString("to");
        // Missing to and scene fields read as an empty string and 0.
        Integer scene = obj.optInt("scene");
        NIMClient.getService(MsgService.class).deleteRecentContact2(to, SessionTypeEnum.typeOfValue(scene));
    }

    public void clearUnread(JSONObject obj, CallbackContext cb) {
        String to = obj.optString("to");
        Integer scene = obj.optInt("scene");
        NIMClient.getService(MsgService.class).clearUnreadCount(to, SessionTypeEnum.typeOfValue(scene));
    }

    public void getTotalUnread(JSONObject obj, CallbackContext cb) {
        cb.success(NIMClient.getService(MsgService.class).getTotalUnreadCount());
    }

    public static void addAtMessage(JSONObject obj, CallbackContext cb) {
        JSONArray atMsg = obj.optJSONArray("atMsg");
        String sessionId = obj.optString("sessionId");
        // Nothing happens unless there is both a non-empty @ list and a session id.
        if (atMsg == null || atMsg.length() == 0 || sessionId == null || sessionId.isEmpty()) {
            return;
        }
        List<RecentContact> contacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        RecentContact recentContact = null;
        if (contacts != null && contacts.size() > 0) {
            for (RecentContact contact : contacts) {
                // Only the first recent contact with a matching id is used.
                if (sessionId.equals(contact.getContactId())) {
                    recentContact = contact;
                    break;
                }
            }
        }
        if (recentContact != null) {
            // Only Team sessions store @ entries; other session types are left unchanged.
            if (recentContact.getSessionType() == SessionTypeEnum.Team) {
                Map<String, Object> map = recentContact.getExtension();
                List<String> atList = null;
                if (map == null) {
                    map = new HashMap<>();
                } else {
                    atList = (List<String>) map.get("atMsg");
                }
                if (atList == null) {
                    atList = new ArrayList<>();
                }
                // Ids are merged without duplicates: a stored ["a"] plus an incoming ["a","b"]
                // becomes ["a","b"].
                for (int i = 0; i < atMsg.length(); i++) {
                    if (!atList.contains(atMsg.optString(i))) {
                        atList.add(atMsg.optString(i));
                    }
                }
                map.put("atMsg", atList);
                recentContact.setExtension(map);
                NIMClient.getService(MsgService.class).updateRecent(recentContact);
            }
        }
    }

    // 清除群会话的@标记
    public static void removeAtMessage(JSONObject obj, CallbackContext cb) {
        String sessionId = obj.optString("sessionId");
        if (sessionId == null || sessionId.isEmpty()) {
            return;
        }
        List<RecentContact> contacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        RecentContact recentContact = null;
        if (contacts != null && contacts.size() > 0) {
            for (RecentContact contact : contacts) {
                if (sessionId.equals(contact.getContactId())) {
                    recentContact = contact;
                    break;
                }
            }
        }
        if (recentContact != null) {
            if (recentContact.getSessionType() == SessionTypeEnum.Team) {
                Map<String, Object> map = recentContact.getExtension();
                if (map != null) {
                    // Only the atMsg key is cleared and the rest of the extension is kept, so a
                    // later addAtMessage starts a new list. A contact with no extension is not
                    // updated.
                    map.put("atMsg", null);
                    recentContact.setExtension(map);
                    NIMClient.getService(MsgService.class).updateRecent(recentContact);
                }
            }
        }
    }

    public void notifyUnreadCount() {
        // The badge changes only when BadgeUtils accepts the app context.
        if (BadgeUtils.isValid(SessionContext.getAppContext())) {
            BadgeUpdater.setBadgeCount(NIMClient.getService(MsgService.class).getTotalUnreadCount());
        }
    }
}
