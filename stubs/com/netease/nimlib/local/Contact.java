// Stands in for the NetEase NIM SDK: one entry of the recent-session list.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.HashMap;
import java.util.Map;

final class Contact implements RecentContact {
    final String contactId;
    final SessionTypeEnum sessionType;
    MsgImpl last;
    int unread;
    Map<String, Object> extension;

    Contact(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    Contact copy() {
        Contact c = new Contact(contactId, sessionType);
        c.last = last;
        c.unread = unread;
        c.extension = extension == null ? null : new HashMap<>(extension);
        return c;
    }

    @Override public String getContactId() { return contactId; }
    @Override public SessionTypeEnum getSessionType() { return sessionType; }
    @Override public String getRecentMessageId() { return last.uuid; }
    @Override public MsgTypeEnum getMsgType() { return last.msgType; }
    @Override public MsgStatusEnum getMsgStatus() { return last.status; }
    @Override public String getFromAccount() { return last.from; }
    @Override public String getFromNick() { return last.fromNick; }
    @Override public String getContent() { return last.content; }
    @Override public long getTime() { return last.time; }
    @Override public int getUnreadCount() { return unread; }
    @Override public Map<String, Object> getExtension() { return extension; }
    @Override public void setExtension(Map<String, Object> extension) { this.extension = extension; }
}
