/*
 * Handles JS requests to send, forward, revoke and receipt messages and to manage attachments,
 * plus SDK events that it pushes to JS. Stored messages are looked up by id through
 * MessageHistoryService.queryMessage. Sends go through sendIMMessage, which attaches
 * SendMessageCallback. Incoming messages and finished sends are turned into JSON and emitted as
 * the JS events receiveMsg and sendMsgDone. Attachments are copied to a fixed folder on external
 * storage and announced to the media scanner.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {
    /**
     * Log tag for this service's messages.
     */
    String tag = "nim-MessageService";

    /**
     * With resend set, the stored message with the given id is sent again. If none is found, a new
     * message is built from the JSON. The JS caller gets the message as JSON once, before the SDK
     * send starts.
     */
    public void sendMessage(JSONObject model, MsgTypeEnum typeEnum, CallbackContext callbackContext) {
        boolean resend = model.optBoolean("resend");
        MessageHistoryService helper = new MessageHistoryService();
        IMMessage msg;
        String uuid = model.optString("id");
        if (resend) {
            msg = helper.queryMessage(uuid);
            if (msg == null) {
                // The requested id is kept on this path, so the reply carries it as preId.
                msg = MessageUtil.jsonToMessage(model, typeEnum);
            } else {
                // The stored message itself is sent again, so no preId is added.
                uuid = "";
            }
        } else {
            msg = MessageUtil.jsonToMessage(model, typeEnum);
            uuid = "";
        }

        if (msg != null) {
            JSONObject msgModel = MessageUtil.messageToJson(msg);
            // A null or empty JSON conversion is treated as a failure, and no send is attempted.
            if (msgModel != null && msgModel.length() > 0) {
                try {
                    if (!uuid.isEmpty()) {
                        // preId carries the id that was asked for, because the message being sent
                        // was built from JSON rather than taken from history.
                        msgModel.put("preId", uuid);
                    }
                    PluginResult result = new PluginResult(PluginResult.Status.OK, msgModel);
                    result.setKeepCallback(false); //回调只返回一次
                    // This reply describes the message being sent, not whether delivery succeeds.
                    callbackContext.sendPluginResult(result);
                    sendIMMessage(msg, resend);
                } catch (JSONException e) {
                    LOG.e(tag, "发送消息出错" + msg.getUuid(), e);
                    BridgeUtils.sendError("MessageService.sendIMMessage", e.getMessage(), null);
                    callbackContext.error("发送消息出错");
                }
            } else {
                callbackContext.error("发送消息出错");
            }
        } else {
            callbackContext.error("发送消息出错");
        }
    }

    /**
     * Shared by sendMessage and forwardMessage. The resend flag goes to the SDK unchanged.
     */
    private void sendIMMessage(IMMessage msg, boolean resend) {
        NIMClient.getService(MsgService.class)
                .sendMessage(msg, resend)
                .setCallback(new SendMessageCallback(this, msg));
    }

    // 收到IM消息
    public void onReceiveMessage(IMMessage message) {
        // Messages whose JSON is null or empty are not passed to JS.
        JSONObject model = MessageUtil.messageToJson(message);
        if (model != null && model.length() > 0) {
            BridgeUtils.callJsObject(model, "receiveMsg");
        }
    }

    public void downloadAttachment(JSONObject args, Context context, CallbackContext callbackContext) {
        String uuid = args.optString("id");

        MessageHistoryService helper = new MessageHistoryService();
        IMMessage message = helper.queryMessage(uuid);
        if (message == null) {
            callbackContext.error("获取消息对象失败");
        } else {
            // A download is skipped when the attachment is already transferred and has a non-empty
            // local path. In that case the file is copied straight away.
            if (message.getAttachment() != null && message.getAttachStatus() == AttachStatusEnum.transferred) {
                // The cast requires the attachment to be a FileAttachment.
                FileAttachment attachment = (FileAttachment) message.getAttachment();
                String path = attachment.getPath();
                if (path != null && !path.isEmpty()) {
                    saveAttachment(uuid, context, callbackContext);
                    return;
                }
            }

            // Otherwise the attachment is downloaded first, and the result is handled by
            // DownloadAttachmentCallback with the same id and context.
            NIMClient.getService(MsgService.class)
                    .downloadAttachment(message, false)
                    .setCallback(new DownloadAttachmentCallback(this, uuid, context, callbackContext));
        }

    }

    /**
     * Looks the message up again by id and copies its attachment file into a type-specific folder
     * under <external storage>/kymh/. It replies with the folder or with a failure.
     */
    public void saveAttachment(String uuid, Context context, CallbackContext callbackContext) {
        MessageHistoryService helper = new MessageHistoryService();
        IMMessage message = helper.queryMessage(uuid);
        if (message == null) {
            callbackContext.error("获取消息对象失败");
        } else {
            FileAttachment attachment = (FileAttachment) message.getAttachment();
            String ext = attachment.getExtension();
            String name = attachment.getFileName();
            String path = attachment.getPath();

            String desPath = Environment.getExternalStorageDirectory() + "/kymh/";
            // The extension is added only when ".ext" appears nowhere in the name. For example,
            // "report" with "pdf" becomes "report.pdf", while "a.pdf.bak" stays as it is.
            if (name.indexOf("." + ext) == -1) {
                name = name + "." + ext;
            }
            // getName keeps only the last path segment, so "../x/report.pdf" becomes "report.pdf".
            // The copy therefore cannot leave desPath through the name.
            name = new File(name).getName();
            if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
                callbackContext.error("下载失败");
                return;
            }
            // Images go to qy_image/ and audio goes to qy_audio/. Every other type lands directly
            // in kymh/.
            if (MsgTypeEnum.image.equals(message.getMsgType())) {
                desPath += "qy_image/";
            } else if (MsgTypeEnum.audio.equals(message.getMsgType())) {
                desPath += "qy_audio/";
            }
            boolean result = BridgeUtils.copyFile(path, desPath, name);
            if (result) {
                // The scan is requested only after a successful copy, and for the copied file, not
                // the SDK's source path.
                scanMediaFile(desPath + name, context);
                callbackContext.success("文件已保存至" + desPath + "文件夹");
            } else {
                callbackContext.error("下载失败");
            }
        }
    }

    public void scanMediaFile(String fileName, Context context) {
        if (-1 < fileName.indexOf("file://")) {
            fileName = fileName.substring(7);
        }
        File file = new File(fileName);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        scanIntent.setData(uri);
        // The ACTION_MEDIA_SCANNER_SCAN_FILE broadcast asks Android's media scanner to index that
        // single file.
        context.sendBroadcast(scanIntent);
    }

    public void revokeMessage(JSONObject model, CallbackContext callbackContext) {
        String uuid = model.optString("id");
        MessageHistoryService helper = new MessageHistoryService();
        IMMessage message = helper.queryMessage(uuid);
        if (message != null) {
            NIMClient.getService(MsgService.class)
                    .revokeMessage(message)
                    .setCallback(new CordovaRequestCallback(this, callbackContext));
        } else {
            callbackContext.error("获取消息对象失败");
        }
    }

    /**
     * Forwards a stored message to another session; success is never reported on the callback,
     * only error 509 when "msg" is absent or its id is not in local history.
     */
    public void forwardMessage(JSONObject model, CallbackContext callbackContext) {
        String to = model.optString("to");
        int scene = model.optInt("scene");
        SessionTypeEnum sessionTypeEnum = SessionTypeEnum.typeOfValue(scene);
        JSONObject json = model.optJSONObject("msg");
        if (json != null) {
            String uuid = json.optString("id");
            MessageHistoryService helper = new MessageHistoryService();
            IMMessage msg = helper.queryMessage(uuid);
            if (msg == null) {
                callbackContext.error(509);
                return;
            }
            // The forwarded copy is addressed to "to" in the given scene. It is sent with resend
            // set to false.
            IMMessage message = MessageBuilder.createForwardMessage(msg, to, sessionTypeEnum);
            sendIMMessage(message, false);
        } else {
            callbackContext.error(509); // 没有有效的消息内容
        }
    }

    public void onSendDone(IMMessage message) {
        // Messages whose JSON is null or empty do not raise sendMsgDone.
        JSONObject model = MessageUtil.messageToJson(message);
        if (model != null && model.length() > 0) {
            BridgeUtils.callJsObject(model, "sendMsgDone");
        }
    }

    public void sendReceipt(JSONObject model, CallbackContext callbackContext) {
        String uuid = model.optString("id");
        MessageHistoryService helper = new MessageHistoryService();
        IMMessage message = helper.queryMessage(uuid);
        if (message == null) {
            callbackContext.error("获取消息对象失败");
            return;
        }
        // The receipt goes to the stored message's own session, not to any session named in the
        // model.
        String sessionId = message.getSessionId();

        NIMClient.getService(MsgService.class)
                .sendMessageReceipt(sessionId, message)
                .setCallback(new CordovaResultCallback(this, callbackContext));
    }

    /**
     * A status change is applied and stored only for an unread incoming audio message with a
     * downloaded attachment. Every other message, and an unknown id, is left unchanged without
     * notice.
     */
    public void updateStatus(String uuid, MsgStatusEnum statusEnum) {
        MessageHistoryService helper = new MessageHistoryService();
        IMMessage message = helper.queryMessage(uuid);
        if (message != null && isUnreadAudio(message)) {
            message.setStatus(statusEnum);
            NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
        }
    }

    public void updateLocalExtension(JSONObject model, CallbackContext callbackContext) {
        String uuid = model.optString("msgId");
        JSONObject obj = model.optJSONObject("localExtension");
        MessageHistoryService helper = new MessageHistoryService();
        IMMessage message = helper.queryMessage(uuid);
        if (message != null) {
            // New keys are merged into the existing local extension. Matching keys are overwritten
            // and all other keys are kept.
            Map<String, Object> ext = message.getLocalExtension();
            if (ext == null) {
                ext = new HashMap<>();
            }
            if (obj != null && obj.length() > 0) {
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every value is stored as a string. For example, {"n":5} is stored as "5".
                    ext.put(key, obj.optString(key));
                }
            }
            // The message is written back and success is returned even when localExtension is
            // missing or empty.
            message.setLocalExtension(ext);
            NIMClient.getService(MsgService.class).updateIMMessage(message);
            callbackContext.success();
        } else {
            callbackContext.error("获取消息对象失败");
        }
    }

    // 未读的语音
    public boolean isUnreadAudio(IMMessage message) {
        // All four conditions must hold: audio type, incoming direction, attachment transferred,
        // and status not yet read.
        return message.getMsgType() == MsgTypeEnum.audio
                && message.getDirect() == MsgDirectionEnum.In
                && message.getAttachStatus() == AttachStatusEnum.transferred
                && message.getStatus() != MsgStatusEnum.read;
    }
}
