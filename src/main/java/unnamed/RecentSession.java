/*
 * Implements RecentContact from plain values. The three type strings become enums by matching
 * either a constant's name or its numeric value. All fields are fixed at construction except
 * extension, which is null until setExtension is called. The getters return the stored values
 * unchanged.
 */
package unnamed;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * 由json构建的最近会话; the type fields take the enum name or its number, e.g. "Team" or "1".
 */
public class RecentSession implements RecentContact {
    private final String contactId;
    private final String fromAccount;
    private final String fromNick;
    private final SessionTypeEnum sessionType;
    private final String recentMsgId;
    private final MsgTypeEnum msgType;
    private final MsgStatusEnum msgStatus;
    private final int unreadCount;
    private final String content;
    private final long time;
    /**
     * Not final, unlike the rest: the only state that can change after construction.
     */
    private Map<String, Object> extension;

    /**
     * Any type string that matches no constant leaves its enum field null.
     */
    public RecentSession(String contactId, String fromAccount, String fromNick, String sessionType, String recentMsgId,
                         String msgType, String msgStatus, int unreadCount, String content, long time, long tag) {
        this.contactId = contactId;
        this.fromAccount = fromAccount;
        this.fromNick = fromNick;
        // getValue is passed as a ToIntFunction so the one generic toEnum can compare numbers for
        // all three enum types.
        this.sessionType = toEnum(SessionTypeEnum.values(), sessionType, new ToIntFunction<SessionTypeEnum>() {
            @Override
            public int applyAsInt(SessionTypeEnum e) {
                return e.getValue();
            }
        });
        this.recentMsgId = recentMsgId;
        this.msgType = toEnum(MsgTypeEnum.values(), msgType, new ToIntFunction<MsgTypeEnum>() {
            @Override
            public int applyAsInt(MsgTypeEnum e) {
                return e.getValue();
            }
        });
        this.msgStatus = toEnum(MsgStatusEnum.values(), msgStatus, new ToIntFunction<MsgStatusEnum>() {
            @Override
            public int applyAsInt(MsgStatusEnum e) {
                return e.getValue();
            }
        });
        this.unreadCount = unreadCount;
        this.content = content;
        this.time = time;
    }

    /**
     * Returns the first constant whose name equals text, or whose getValue written in decimal
     * equals it. Example: "1" matches a constant with value 1. The match is case-sensitive, and a
     * null text matches nothing, giving null.
     */
    private static <E extends Enum<E>> E toEnum(E[] values, String text, ToIntFunction<E> value) {
        for (E e : values) {
            if (e.name().equals(text) || String.valueOf(value.applyAsInt(e)).equals(text)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getRecentMessageId() {
        return recentMsgId;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getFromNick() {
        return fromNick;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public Map<String, Object> getExtension() {
        return extension;
    }

    @Override
    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
