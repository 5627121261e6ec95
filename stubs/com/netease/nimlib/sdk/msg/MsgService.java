// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** No session open: incoming messages raise a status-bar notification. */
    String MSG_CHATTING_ACCOUNT_NONE = null;
    /** The session list is open: no notification, unread still counted. */
    String MSG_CHATTING_ACCOUNT_ALL = "all";

    InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend);

    InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify);

    InvocationFuture<Void> saveMessageToLocalEx(IMMessage msg, boolean notify, long time);

    InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage msg);

    InvocationFuture<Void> revokeMessage(IMMessage msg);

    InvocationFuture<Void> downloadAttachment(IMMessage msg, boolean thumb);

    void updateIMMessage(IMMessage msg);

    void updateIMMessageStatus(IMMessage msg);

    List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit,
                                                         boolean asc);

    InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist);

    void deleteChattingHistory(IMMessage msg);

    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    void clearMsgDatabase(boolean clearRecent);

    void setChattingAccount(String account, SessionTypeEnum sessionType);

    InvocationFuture<List<RecentContact>> queryRecentContacts();

    List<RecentContact> queryRecentContactsBlock();

    void updateRecent(RecentContact contact);

    void deleteRecentContact(RecentContact contact);

    void deleteRecentContact2(String account, SessionTypeEnum sessionType);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    int getTotalUnreadCount();

    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
