/*
 * Reads, pulls, saves and deletes chat history through the SDK message service for JS callers. The
 * SDK calls it makes are asynchronous, except the by-id lookup queryMessage, which other services
 * use to fetch one message by id. A history query first searches local storage with
 * QueryMessagesCallback. That callback reads this object's fields and falls back to pullHistory
 * when the local search finds nothing. Saves reply through SaveMessageCallback or
 * SaveMessageExCallback with the saved message as JSON.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class MessageHistoryService {
    /**
     * These three fields hold the state of the latest queryMessageList call. QueryMessagesCallback
     * reads them when the SDK answers, so a second call on the same instance before that answer
     * arrives replaces them.
     */
    CallbackContext callbackContext = null;
    IMMessage message = null;
    int limit;

    /**
     * A single callback instance is created per service object and reused by every
     * queryMessageList call.
     */
    private RequestCallbackWrapper<List<IMMessage>> queryCallback;

    public MessageHistoryService() {
        queryCallback = new QueryMessagesCallback(this);
    }

    /**
     * This is a blocking query: it returns the SDK's list of stored messages that match the given
     * ids.
     */
    public List<IMMessage> queryMessagesByUuid(List<String> uuid) {
        return NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuid);
    }

    /**
     * Returns a message only when exactly one stored message matches the id. An empty list,
     * several matches or a null list all give null.
     */
    public IMMessage queryMessage(String uuid) {
        List<String> uuidList = new ArrayList<>();
        uuidList.add(uuid);
        List<IMMessage> msgList = queryMessagesByUuid(uuidList);
        IMMessage msg = null;
        if (msgList != null && msgList.size() == 1) {
            msg = msgList.get(0);
        }
        return msg;
    }

    public void queryMessageList(JSONObject model, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        // optInt gives 0 when "limit" is absent.
        this.limit = model.optInt("limit");

        JSONObject msg = model.optJSONObject("msg");
        String uuid = msg.optString("id");
        if (uuid.isEmpty()) {
            String sessionId = msg.optString("to");
            int sessionType = msg.optInt("scene");
            SessionTypeEnum sessionTypeEnum = SessionTypeEnum.typeOfValue(sessionType);
            // An empty message anchored at the current time makes the query start from the newest
            // message in the session, identified by "to" and "scene".
            this.message = MessageBuilder.createEmptyMessage(sessionId, sessionTypeEnum, System.currentTimeMillis()); // 以当前时间作为基准时间戳
        } else {
            // queryMessage returns null when the id matches no single stored message, so that null
            // becomes the anchor.
            this.message = queryMessage(uuid);
        }

        // QUERY_OLD reads messages older than the anchor, up to limit of them. If the local result
        // is empty or fails, queryCallback pulls from the server instead.
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(message, QueryDirectionEnum.QUERY_OLD, limit, false)
                .setCallback(queryCallback);
    }

    /**
     * Used as the fallback from QueryMessagesCallback. It passes true as the third argument, the
     * same value pullMessageHistory uses.
     */
    public void pullHistory(IMMessage message, int limit, CallbackContext callbackContext) {
        NIMClient.getService(MsgService.class)
                .pullMessageHistory(message, limit, true)
                .setCallback(new PullMessageHistoryCallback(this, callbackContext));
    }

    public void pullMessageHistory(JSONObject model, CallbackContext callbackContext) {
        int count = model.optInt("limit");
        IMMessage message = null;
        JSONObject msg = model.optJSONObject("msg");
        String uuid = msg.optString("id");
        if (uuid.isEmpty()) {
            // 如果ID为空，则查询远程最新
            String sessionId = msg.optString("to");
            int sessionType = msg.optInt("scene");
            SessionTypeEnum sessionTypeEnum = SessionTypeEnum.typeOfValue(sessionType);
            // 以当前时间戳做键
            message = MessageBuilder.createEmptyMessage(sessionId, sessionTypeEnum, System.currentTimeMillis());
        } else {
            message = queryMessage(uuid);
        }
        Boolean fromLocal = true;

        NIMClient.getService(MsgService.class)
                .pullMessageHistory(message, count, fromLocal)
                .setCallback(new PullHistoryListCallback(this, callbackContext));
    }

    /**
     * Removes the one stored message whose id matches. No reply is sent on the callback.
     */
    public void deleteMessage(JSONObject model, CallbackContext callbackContext) {
        String uuid = model.optString("id");
        IMMessage message = queryMessage(uuid);
        NIMClient.getService(MsgService.class)
                .deleteChattingHistory(message);
    }

    /**
     * Clears the whole local history of a session, identified by "account" and "scene". No reply
     * is sent.
     */
    public void clearChatHistory(JSONObject model, CallbackContext callbackContext) {
        String sessionId = model.optString("account");
        int sessionType = model.optInt("scene");
        SessionTypeEnum sessionTypeEnum = SessionTypeEnum.typeOfValue(sessionType);
        NIMClient.getService(MsgService.class)
                .clearChattingHistory(sessionId, sessionTypeEnum);
    }

    public void saveTipMessage(JSONObject model, CallbackContext callbackContext) {
        long timetag = model.optLong("time");
        // The tip is stored with status success and with unread counting turned off, so saving it
        // does not raise the session's unread count.
        IMMessage message = MessageUtil.jsonToMessage(model, MsgTypeEnum.tip);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.success);
        // A "time" of 0, which is also what optLong gives for a missing key, saves without a time
        // tag. Any other value goes to saveMessageToLocalEx. For example, "time": 1000 calls
        // saveMessageEx with timetag 1000.
        if (timetag == 0) {
            saveMessage(message, false, callbackContext);
        } else {
            saveMessageEx(message, false, timetag, callbackContext);
        }
    }

    /**
     * needSync is passed straight to the SDK. saveTipMessage always passes false.
     */
    public void saveMessage(IMMessage msg, boolean needSync, CallbackContext callbackContext) {
        NIMClient.getService(MsgService.class)
                .saveMessageToLocal(msg, needSync)
                .setCallback(new SaveMessageCallback(this, callbackContext, msg));
    }

    public void saveMessageEx(IMMessage msg, boolean needSync, long timetag, CallbackContext callbackContext) {
        NIMClient.getService(MsgService.class)
                .saveMessageToLocalEx(msg, needSync, timetag)
                .setCallback(new SaveMessageExCallback(this, callbackContext, msg));
    }

    public void clearDatabase(Context context, CallbackContext callbackContext) {
        NIMClient.getService(MsgService.class).clearMsgDatabase(false);
        // The path is built from external storage and the package name. For a package
        // com.example.app it becomes <external storage>/com.example.app/nim, and that directory is
        // deleted after the SDK database is cleared. No reply is sent.
        String filePath = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/nim";
        BridgeUtils.deleteRecursively(new File(filePath));
    }
}
