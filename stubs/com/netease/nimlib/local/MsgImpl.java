// Stands in for the NetEase NIM SDK: a message as the local engine stores it.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one message as plain package-private fields that the local engine sets directly, while the
 * IMMessage getters and setters only read and write those fields. copy clones the message with
 * fresh HashMaps for both extension maps but shares the attachment, config and push option
 * objects. olderThan orders messages by time, then seq, and inSession matches them to a session by
 * its type and id.
 */
final class MsgImpl implements IMMessage, Cloneable {
    String uuid;
    String sessionId;
    SessionTypeEnum sessionType;
    MsgTypeEnum msgType;
    String from;
    String fromNick;
    MsgDirectionEnum direct = MsgDirectionEnum.Out;
    MsgStatusEnum status = MsgStatusEnum.sending;
    AttachStatusEnum attachStatus = AttachStatusEnum.def;
    long time;
    /** Breaks ties between messages of the same millisecond: later messages have a higher seq. */
    long seq;
    String content;
    MsgAttachment attachment;
    String pushContent;
    CustomMessageConfig config;
    MemberPushOption pushOption;
    Map<String, Object> remoteExt;
    Map<String, Object> localExt;

    /** Older than the anchor: earlier time, or the same time and stored before it. */
    boolean olderThan(MsgImpl anchor) {
        return time < anchor.time || (time == anchor.time && seq < anchor.seq);
    }

    boolean inSession(String id, SessionTypeEnum type) {
        return sessionType == type && sessionId != null && sessionId.equals(id);
    }

    MsgImpl copy() {
        try {
            MsgImpl m = (MsgImpl) clone();
            m.remoteExt = remoteExt == null ? null : new HashMap<>(remoteExt);
            m.localExt = localExt == null ? null : new HashMap<>(localExt);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public String getUuid() { return uuid; }
    @Override public String getSessionId() { return sessionId; }
    @Override public SessionTypeEnum getSessionType() { return sessionType; }
    @Override public MsgTypeEnum getMsgType() { return msgType; }
    @Override public String getFromAccount() { return from; }
    @Override public String getFromNick() { return fromNick; }
    /** Every client of this engine is an Android client (type 1). */
    @Override public int getFromClientType() { return 1; }
    @Override public MsgDirectionEnum getDirect() { return direct; }
    @Override public MsgStatusEnum getStatus() { return status; }
    @Override public void setStatus(MsgStatusEnum status) { this.status = status; }
    @Override public AttachStatusEnum getAttachStatus() { return attachStatus; }
    @Override public long getTime() { return time; }
    @Override public String getContent() { return content; }
    @Override public void setContent(String content) { this.content = content; }
    @Override public MsgAttachment getAttachment() { return attachment; }
    @Override public String getPushContent() { return pushContent; }
    @Override public void setPushContent(String pushContent) { this.pushContent = pushContent; }
    @Override public Map<String, Object> getPushPayload() { return null; }
    @Override public CustomMessageConfig getConfig() { return config; }
    @Override public void setConfig(CustomMessageConfig config) { this.config = config; }
    @Override public MemberPushOption getMemberPushOption() { return pushOption; }
    @Override public void setMemberPushOption(MemberPushOption option) { this.pushOption = option; }
    @Override public Map<String, Object> getRemoteExtension() { return remoteExt; }
    @Override public void setRemoteExtension(Map<String, Object> extension) { this.remoteExt = extension; }
    @Override public Map<String, Object> getLocalExtension() { return localExt; }
    @Override public void setLocalExtension(Map<String, Object> extension) { this.localExt = extension; }

    @Override
    public String toString() {
        return msgType + " " + uuid + " " + from + " to " + sessionId + ": " + content;
    }
}
