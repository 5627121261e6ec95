// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.local.LocalClient;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/** Builds outgoing messages from the logged-in account. */
public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        return LocalClient.build(sessionId, type, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum type) {
        return LocalClient.build(sessionId, type, MsgTypeEnum.tip, null, null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        return LocalClient.build(sessionId, type, MsgTypeEnum.image, null, new ImageAttachment(file, displayName));
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
        return LocalClient.build(sessionId, type, MsgTypeEnum.audio, null, new AudioAttachment(file, duration));
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        return LocalClient.build(sessionId, type, MsgTypeEnum.file, null, new FileAttachment(file, displayName));
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, String content,
                                                MsgAttachment attachment, CustomMessageConfig config) {
        IMMessage msg = LocalClient.build(sessionId, type, MsgTypeEnum.custom, content, attachment);
        msg.setConfig(config);
        return msg;
    }

    /** An anchor for history queries: no message, only a session and a time. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        return LocalClient.anchor(sessionId, type, time);
    }

    /** A copy of msg sent anew to another session; null when there is nothing to forward. */
    public static IMMessage createForwardMessage(IMMessage msg, String sessionId, SessionTypeEnum type) {
        return msg == null ? null : LocalClient.forward(msg, sessionId, type);
    }
}
