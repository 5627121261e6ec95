// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

/** A notice outside any session: friend requests, team invitations. */
public class SystemMessage {
    private final long messageId;
    private final SystemMessageType type;
    private final String fromAccount;
    private final String targetId;
    private final String content;
    private final long time;
    private final Object attachObject;

    public SystemMessage(long messageId, SystemMessageType type, String fromAccount, String targetId,
                         String content, long time, Object attachObject) {
        this.messageId = messageId;
        this.type = type;
        this.fromAccount = fromAccount;
        this.targetId = targetId;
        this.content = content;
        this.time = time;
        this.attachObject = attachObject;
    }

    public long getMessageId() {
        return messageId;
    }

    public SystemMessageType getType() {
        return type;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    /**
     * Always true in this stub, unlike the NIM SDK, where each system message keeps its own unread
     * flag, which can be cleared.
     */
    public boolean isUnread() {
        return true;
    }

    /**
     * Always init in this stub, unlike the NIM SDK, where the status is stored and moves to
     * passed, declined or ignored once the request is handled.
     */
    public SystemMessageStatus getStatus() {
        return SystemMessageStatus.init;
    }

    public Object getAttachObject() {
        return attachObject;
    }
}
