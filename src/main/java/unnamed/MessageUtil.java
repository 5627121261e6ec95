/*
 * Converts between the NIM SDK's message objects and org.json objects for the Cordova bridge.
 * messageToJson flattens an IMMessage into common fields, push options, message config, extensions
 * and an attach object that depends on the message type. jsonToMessage goes the other way: it
 * builds a text, tip, image, audio, file or custom message through MessageBuilder, then applies
 * push content, extensions, config and team @-mention force push. parseMessageConfig reads the
 * config flags for jsonToMessage, and systemMessageToJson handles friend and team system notices.
 * Errors are logged and reported through BridgeUtils.sendError, and the caller still gets whatever
 * was built so far.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.friend.model.TeamInviteNotify;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.MuteMemberAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MessageUtil
 */
public class MessageUtil {

    private static String TAG = "nim-MessageUtil";

    /**
     * 将IMMessage数据解析成json数据
     */
    public static JSONObject messageToJson(IMMessage message) {
        // Returns an empty object for a null message. Otherwise every field is written inside one
        // try block, so an exception at any step stops the conversion there. The error is logged
        // and reported with the message uuid, and the fields already put are still returned.
        JSONObject msg = new JSONObject();
        if (message == null) {
            return msg;
        }
        MsgTypeEnum msgType = null;
        try {
            msgType = message.getMsgType();
            msg.put("id", message.getUuid());
            // When the SDK reports no type, the type key is left out.
            if (msgType != null) {
                msg.put("type", msgType.toString());
            }
            // org.json removes a key whose value is null, so any getter here that returns null
            // leaves its key out of the result.
            msg.put("from", message.getFromAccount());
            msg.put("fromNick", message.getFromNick());
            SessionTypeEnum sessionType = message.getSessionType();
            if (sessionType != null) {
                msg.put("scene", sessionType.getValue());
            }
            msg.put("sessionId", message.getSessionId());
            // Both to and sessionId carry the session id, so readers using either key get the same
            // target. jsonToMessage accepts either key as well.
            msg.put("to", message.getSessionId());
            msg.put("status", message.getStatus());
            msg.put("attachStatus", message.getAttachStatus().getValue());
            msg.put("time", message.getTime());
            msg.put("fromClientType", message.getFromClientType());
            msg.put("content", message.getContent());

            msg.put("pushContent", message.getPushContent());// 推送内容
            msg.put("pushPayload", message.getPushPayload()); //推送payload
            MsgDirectionEnum direct = message.getDirect();
            if (direct != null) {
                msg.put("flow", direct.getValue()); // IN OUT
            }

            // apns 推送配置
            MemberPushOption option = message.getMemberPushOption();
            // The apns object appears only when the message has a MemberPushOption. It holds the
            // forced push text, the target account list and the force flag.
            if (option != null) {
                JSONObject apns = new JSONObject();
                apns.put("content", option.getForcePushContent());
                apns.put("accounts", BridgeUtils.getJsonArray(option.getForcePushList()));
                apns.put("forcePush", option.isForcePush());
                msg.put("apns", apns);
            }

            // 消息配置
            CustomMessageConfig config = message.getConfig();
            // The five CustomMessageConfig switches are exported under the same is*able names that
            // parseMessageConfig reads back.
            if (config != null) {
                JSONObject msgConfig = new JSONObject();
                msgConfig.put("isHistoryable", config.enableHistory); //是否存历史
                msgConfig.put("isRoamingable", config.enableRoaming); //是否存漫游
                msgConfig.put("isSyncable", config.enableSelfSync); //是否多端同步
                msgConfig.put("isPushable", config.enablePush); //是否需要推送
                msgConfig.put("isUnreadable", config.enableUnreadCount); //是否需要推送角标
                msg.put("customMessageConfig", msgConfig);
            }
            Map<String, Object> map = message.getRemoteExtension();
            // Extensions are written only when non-empty. atList is read back as a string and
            // re-parsed, so the output holds a JSON array rather than array text. Text that is not
            // a valid array raises a JSONException, which ends the conversion through the catch
            // below.
            if (map != null && map.size() > 0) {
                JSONObject remoteExt = BridgeUtils.getJsonFromMap(map);
                if (remoteExt.has("atList")) {
                    JSONArray atInfos = new JSONArray(remoteExt.getString("atList"));
                    remoteExt.put("atList", atInfos);
                }
                msg.put("remoteExtension", remoteExt);
            }
            Map<String, Object> local = message.getLocalExtension();
            if (local != null && local.size() > 0) {
                JSONObject localExt = BridgeUtils.getJsonFromMap(local);
                // The local extension's users entry gets the same string-to-array re-parse as
                // atList.
                if (localExt.has("users")) {
                    JSONArray users = new JSONArray(localExt.getString("users"));
                    localExt.put("users", users);
                }
                msg.put("localExtension", localExt);
            }

            // Each media branch starts from the SDK's own attachment JSON (toJson(false)) and adds
            // local fields. Audio adds the local file path; images add height, width, local path
            // and thumbnail path; files add the save path.
            if (msgType.equals(MsgTypeEnum.audio)) { //音频消息
                AudioAttachment attachment = (AudioAttachment) message.getAttachment();
                String filePath = attachment.getPath();
                JSONObject obj = new JSONObject(attachment.toJson(false));
                obj.put("filePath", filePath);
                msg.put("attach", obj);
            } else if (msgType.equals(MsgTypeEnum.image)) { //图片消息
                ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                int height = attachment.getHeight(); //高度
                int width = attachment.getWidth(); //宽度
                String thumbPath = attachment.getThumbPath();//缩略图
                String filePath = attachment.getPath();//本地路径
                JSONObject obj = new JSONObject(attachment.toJson(false));
                obj.put("height", height);
                obj.put("width", width);
                obj.put("filePath", filePath);
                obj.put("thumbPath", thumbPath);
                msg.put("attach", obj);
            } else if (msgType.equals(MsgTypeEnum.file)) { //文件消息
                FileAttachment attachment = (FileAttachment) message.getAttachment();
                String pathForSave = attachment.getPathForSave();
                JSONObject obj = new JSONObject(attachment.toJson(false));
                obj.put("pathForSave", pathForSave);
                msg.put("attach", obj);
            } else if (msgType.equals(MsgTypeEnum.notification)) {
                // For notifications the attach object starts with the notification type value, and
                // the type decides which keys follow. Notification types not handled below produce
                // no attach key.
                NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
                NotificationType type = attachment.getType();
                JSONObject obj = new JSONObject();
                obj.put("type", type.getValue());
                // The seven member-change types all carry target accounts, so they share one
                // branch. For example, a KickMember notice yields attach {type, accounts:[kicked
                // ids]}.
                List<NotificationType> memberOpers = new ArrayList<NotificationType>();
                memberOpers.add(NotificationType.InviteMember);
                memberOpers.add(NotificationType.KickMember);
                memberOpers.add(NotificationType.PassTeamApply);
                memberOpers.add(NotificationType.AddTeamManager);
                memberOpers.add(NotificationType.RemoveTeamManager);
                memberOpers.add(NotificationType.AcceptInvite);
                memberOpers.add(NotificationType.TransferOwner);
                if (memberOpers.indexOf(type) != -1) { //群成员
                    MemberChangeAttachment ma = (MemberChangeAttachment) message.getAttachment();
                    if (ma != null) {
                        obj.put("accounts", BridgeUtils.getJsonArray(ma.getTargets()));
                        msg.put("attach", obj);
                    }
                } else if (NotificationType.MuteTeamMember.equals(type)) {
                    // Mute notices add the mute flag next to the affected accounts.
                    MuteMemberAttachment ma = (MuteMemberAttachment) attachment;
                    if (ma != null) {
                        obj.put("mute", ma.isMute());
                        obj.put("accounts", BridgeUtils.getJsonArray(ma.getTargets()));
                        msg.put("attach", obj);
                    }
                } else if (NotificationType.UpdateTeam.equals(type)) {
                    // Team updates export only the changed fields, converted by
                    // TeamJson.updatedFieldsToJson.
                    UpdateTeamAttachment ta = (UpdateTeamAttachment) attachment;
                    if (ta != null) {
                        obj.put("team", TeamJson.updatedFieldsToJson(ta.getUpdatedFields()));
                        msg.put("attach", obj);
                    }
                } else if (NotificationType.DismissTeam.equals(type)) {
                    // Dismiss needs no extra data, so attach holds only the type.
                    msg.put("attach", obj);
                } else if (NotificationType.LeaveTeam.equals(type)) {
                    // A leave notice has no target list, so the sender's account becomes the
                    // single entry in accounts.
                    String from = message.getFromAccount();
                    JSONArray usersJson = new JSONArray();
                    usersJson.put(from);
                    obj.put("accounts", usersJson);
                    msg.put("attach", obj);
                }
            } else if (msgType.equals(MsgTypeEnum.custom)) {
                // Custom messages pass their attachment's own JSON through unchanged; a null
                // attachment leaves attach out.
                CustomAttachment attachment = (CustomAttachment) message.getAttachment();
                if (attachment != null) {
                    String attachJson = attachment.toJson(false);
                    msg.put("attach", new JSONObject(attachJson));
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "解析消息失败：" + e.getMessage(), e);
            BridgeUtils.sendError("MessageUtil.destructIMMessage", e.getMessage(), message.getUuid());
        }
        return msg;
    }

    /**
     * 构建消息
     */
    public static IMMessage jsonToMessage(JSONObject json, MsgTypeEnum msgType) {
        // Returns null when no message can be built: no target id, a media type without a file
        // path, audio with zero duration, or any type other than the six handled below. Otherwise
        // it builds the message for msgType and then adds push content, extensions, config and
        // team force push on top.
        IMMessage msg = null;
        // The target falls back from to to sessionId, matching the two keys messageToJson writes.
        // optString gives an empty string for a missing key, so when both keys are absent the
        // method returns null.
        String to = json.optString("to");
        if (TextUtils.isEmpty(to)) {
            to = json.optString("sessionId");
            if (TextUtils.isEmpty(to)) {
                return msg;
            }
        }
        // A missing scene reads as 0 and is passed to typeOfValue like any other value.
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(json.optInt("scene"));

        // 消息配置
        CustomMessageConfig config = new CustomMessageConfig();
        String jsonConfig = json.optString("customMessageConfig");
        if (jsonConfig != null && !jsonConfig.isEmpty()) {
            config = parseMessageConfig(jsonConfig);
        }

        if (msgType.equals(MsgTypeEnum.text)) {
            String content = json.optString("content");
            msg = MessageBuilder.createTextMessage(to, sessionType, content);
        } else if (msgType.equals(MsgTypeEnum.tip)) {
            String content = json.optString("content");
            // Tip messages are created without content, so the content is set afterwards.
            msg = MessageBuilder.createTipMessage(to, sessionType);
            msg.setContent(content);
        } else if (msgType.equals(MsgTypeEnum.image)) {
            // Media branches read filePath from the top level first. Only when that key is absent
            // do they read it from the attach JSON text, parsed with fastjson. For example,
            // {filePath:"a/b.jpg"} sends b.jpg with display name b.jpg.
            String filePath = "";
            if (json.has("filePath")) {
                filePath = json.optString("filePath");
            } else if (json.has("attach")) {
                com.alibaba.fastjson.JSONObject fileInfo = JSON.parseObject(json.optString("attach"));
                filePath = fileInfo.getString("filePath");
            }
            if (filePath == null || filePath.isEmpty()) {
                return msg;
            }

            // The display name is the file's last path segment.
            File file = new File(filePath);
            String displayName = file.getName();
            msg = MessageBuilder.createImageMessage(to, sessionType, file, displayName);
        } else if (msgType.equals(MsgTypeEnum.audio)) {
            String filePath = "";
            // Duration comes from the top-level duration key when filePath is also top-level, or
            // from dur inside attach. Either one reads as 0 when missing.
            long duration = 0L;
            if (json.has("filePath")) {
                filePath = json.optString("filePath");
                duration = json.optLong("duration");
            } else if (json.has("attach")) {
                com.alibaba.fastjson.JSONObject fileInfo = JSON.parseObject(json.optString("attach"));
                filePath = fileInfo.getString("filePath");
                duration = fileInfo.getLongValue("dur"); //音频时长
            }
            if (filePath == null || filePath.isEmpty()) {
                return msg;
            }

            File file = new File(filePath);
            // A zero duration leaves msg null, so the call returns null for that audio.
            if (duration != 0) {
                msg = MessageBuilder.createAudioMessage(to, sessionType, file, duration);
            }
        } else if (msgType.equals(MsgTypeEnum.file)) {
            String filePath = "";
            if (json.has("filePath")) {
                filePath = json.optString("filePath");
            } else if (json.has("attach")) {
                com.alibaba.fastjson.JSONObject fileInfo = JSON.parseObject(json.optString("attach"));
                filePath = fileInfo.getString("filePath");
            }
            if (filePath == null || filePath.isEmpty()) {
                return msg;
            }

            File file = new File(filePath);
            String displayName = file.getName();
            msg = MessageBuilder.createFileMessage(to, sessionType, file, displayName);
        } else if (msgType.equals(MsgTypeEnum.custom)) {
            String content = json.optString("content");
            com.alibaba.fastjson.JSONObject obj = JSON.parseObject(json.optString("attach"));
            // The attach text is parsed with fastjson and loaded into a JsonAttachment. Custom
            // messages are the only type given the config at creation as well as through setConfig
            // below.
            JsonAttachment attachment = new JsonAttachment();
            attachment.readFromJson(obj);
            msg = MessageBuilder.createCustomMessage(to, sessionType, content, attachment, config);
        }

        if (msg != null) {
            // apns
            String pushContent = json.optString("pushContent");
            if (!pushContent.isEmpty()) {
                msg.setPushContent(pushContent);
            }
            // 扩展字段
            Map<String, Object> remoteExt = BridgeUtils.getMapFromString(json.optString("remoteExtension"));
            JSONArray atJson = new JSONArray();
            if (remoteExt != null && remoteExt.size() > 0) {
                msg.setRemoteExtension(remoteExt);
                if (remoteExt.containsKey("atList")) {
                    atJson = (JSONArray) remoteExt.get("atList");
                }
            }
            Map<String, Object> localExt = BridgeUtils.getMapFromString(json.optString("localExtension"));
            if (localExt != null && localExt.size() > 0) {
                msg.setLocalExtension(localExt);
            }
            if (config != null) {
                msg.setConfig(config);
            }
            // force_pushAt
            if (msg.getSessionType() == SessionTypeEnum.Team && atJson != null && atJson.length() > 0) {
                MemberPushOption option = new MemberPushOption();
                option.setForcePush(true);
                if (!pushContent.isEmpty()) {
                    option.setForcePushContent(pushContent);
                }
                List<String> pushArray = new ArrayList<>();
                for (int i = 0; i < atJson.length(); i++) {
                    String account = atJson.optString(i);
                    pushArray.add(account);
                }
                option.setForcePushList(pushArray);
                msg.setMemberPushOption(option);
            }
        }
        return msg;
    }

    /**
     * 生成消息配置
     */
    private static CustomMessageConfig parseMessageConfig(String configJson) {
        // Each flag defaults to true when its key is missing, so {isPushable:false} turns push off
        // and leaves the other four on. If the text is not a JSON object, the error is logged and
        // reported, and the SDK default config is returned unchanged.
        CustomMessageConfig msgConfig = new CustomMessageConfig();
        try {
            JSONObject config = new JSONObject(configJson);
            msgConfig.enableHistory = config.optBoolean("isHistoryable", true); //消息不存历史
            msgConfig.enableRoaming = config.optBoolean("isRoamingable", true); //消息不存漫游
            msgConfig.enableSelfSync = config.optBoolean("isSyncable", true); //消息不多端同步
            msgConfig.enablePush = config.optBoolean("isPushable", true); //消息要推送
            msgConfig.enableUnreadCount = config.optBoolean("isUnreadable", true); //消息不需要推送角标
        } catch (JSONException e) {
            LOG.e(TAG, "设置消息配置:" + configJson, e);
            BridgeUtils.sendError("MessageUtil.buildCustomMessageConfig", e.getMessage(), configJson);
        }
        return msgConfig;
    }

    /**
     * 系统消息转性化json
     */
    public static JSONObject systemMessageToJson(SystemMessage message) {
        // Returns an empty object for null or undefined-type messages, and read is the inverse of
        // isUnread. For AddFriend, the notify event overwrites the SDK type value with 6 (direct
        // add), 7 (verify request), 8 (agreed) or 9 (rejected). For example, an agreed request is
        // exported with type 8.
        JSONObject msg = new JSONObject();
        if (message == null || message.getType() == SystemMessageType.undefined) {
            return msg;
        }
        try {
            msg.put("id", message.getMessageId());
            msg.put("type", message.getType().getValue());
            msg.put("to", message.getTargetId());
            msg.put("from", message.getFromAccount());
            msg.put("time", message.getTime());
            msg.put("read", !message.isUnread());
            msg.put("status", message.getStatus().getValue());
            msg.put("content", message.getContent());
            if (message.getType().equals(SystemMessageType.AddFriend)) {
                AddFriendNotify notify = (AddFriendNotify) message.getAttachObject();
                if (notify != null) {
                    if (notify.getEvent().equals(AddFriendNotify.Event.RECV_ADD_FRIEND_DIRECT)) {
                        msg.put("type", 6); // 6
                    } else if (notify.getEvent().equals(AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST)) {
                        msg.put("type", 7); // 7
                    } else if (notify.getEvent().equals(AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND)) {
                        msg.put("type", 8); // 8 申请被对方同意
                    } else if (notify.getEvent().equals(AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND)) {
                        msg.put("type", 9); // 9 申请被对方拒绝
                    }
                }
            } else if (message.getType().equals(SystemMessageType.RejectTeamApply) || message.getType()
                    .equals(SystemMessageType.TeamInvite)) {
                // Team invites and rejected team applies carry the team, which is exported as
                // attach through TeamJson.teamToJson.
                TeamInviteNotify notify = (TeamInviteNotify) message.getAttachObject();
                if (notify != null) {
                    Team team = notify.getTeam();
                    if (team != null) {
                        JSONObject teamJson = TeamJson.teamToJson(team);
                        msg.put("attach", teamJson);
                    }
                }
            }
        } catch (JSONException e) {
            LOG.e(TAG, "解析系统消息出错:" + message.getMessageId(), e);
            BridgeUtils.sendError("MessageUtil.SystemMessageToJson", e.getMessage(), String.valueOf(message.getMessageId()));
        }
        return msg;
    }
}
