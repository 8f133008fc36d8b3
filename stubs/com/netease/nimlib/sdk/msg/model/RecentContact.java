// Stand-in for the NetEase NIM SDK's RecentContact: one account's entry for a session, with its
// last message, unread count, tag and extension.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * A concrete class with a public constructor here, while the SDK's RecentContact is an interface.
 */
public class RecentContact implements Cloneable {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private String fromAccount;
    private String recentMessageId;
    private String fromNick;
    private MsgTypeEnum msgType;
    private MsgStatusEnum msgStatus;
    private String content;
    private long time;
    private MsgAttachment attachment;
    private int unreadCount;
    private long tag;
    private Map<String, Object> extension;

    public RecentContact(String contactId, SessionTypeEnum sessionType, long tag, long time) {
        this.contactId = contactId;
        this.sessionType = sessionType;
        this.tag = tag;
        this.time = time;
    }

    // Stand-in internal: shows message m (null: no message left).
    public void update(IMMessage m) {
        fromAccount = m == null ? null : m.getFromAccount();
        recentMessageId = m == null ? null : m.getUuid();
        fromNick = m == null ? null : m.getFromNick();
        msgType = m == null ? null : m.getMsgType();
        msgStatus = m == null ? null : m.getStatus();
        content = m == null ? null : m.getContent();
        attachment = m == null ? null : m.getAttachment();
        if (m != null) {
            time = m.getTime();
        }
    }

    public void addUnread() {
        unreadCount++;
    }

    public void clearUnread() {
        unreadCount = 0;
    }

    public RecentContact copy() {
        try {
            RecentContact c = (RecentContact) clone();
            c.extension = extension == null ? null : new HashMap<>(extension);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public String getFromNick() {
        return fromNick;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
