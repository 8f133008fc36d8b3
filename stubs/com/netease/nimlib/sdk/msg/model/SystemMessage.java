// Stand-in for the NetEase NIM SDK's SystemMessage: one system message kept for its receiving account.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

/**
 * Keeps content and time but has no getter for either, while the SDK's SystemMessage offers
 * getContent and getTime.
 */
public class SystemMessage {
    private long messageId;
    private SystemMessageType type;
    private String fromAccount;
    private String targetId;
    private String content;
    private long time;
    private SystemMessageStatus status = SystemMessageStatus.init;
    private boolean unread = true;
    private Object attachObject;

    public SystemMessage(long messageId, SystemMessageType type, String fromAccount, String targetId,
                         String content, Object attachObject) {
        this.messageId = messageId;
        this.type = type;
        this.fromAccount = fromAccount;
        this.targetId = targetId;
        this.content = content;
        this.attachObject = attachObject;
        this.time = System.currentTimeMillis();
    }

    public long getMessageId() { return messageId; }
    public SystemMessageType getType() { return type; }
    public String getFromAccount() { return fromAccount; }
    public String getTargetId() { return targetId; }
    public Object getAttachObject() { return attachObject; }
    public SystemMessageStatus getStatus() { return status; }
    public void setStatus(SystemMessageStatus status) { this.status = status; }
    public boolean isUnread() { return unread; }
    public void setUnread(boolean unread) { this.unread = unread; }
}
