// Stand-in for the NetEase NIM SDK's IMMessage: one account's copy of a message in a session.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * A concrete class with a public constructor here, while the SDK's IMMessage is an interface whose
 * instances come from its MessageBuilder.
 */
public class IMMessage implements Serializable, Cloneable {
    private String uuid = UUID.randomUUID().toString().replace("-", "");
    private String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private String content;
    private MsgAttachment attachment;
    private String fromAccount;
    private String fromNick;
    private long time;
    private MsgStatusEnum status = MsgStatusEnum.draft;
    private MsgDirectionEnum direct = MsgDirectionEnum.Out;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private boolean remoteRead;
    private CustomMessageConfig config;
    private String pushContent;
    private Map<String, Object> remoteExtension;
    private Map<String, Object> localExtension;

    public IMMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
        this.time = System.currentTimeMillis();
    }

    // Stand-in internal: stamps an outgoing message with its sender and time.
    public void send(String from, String nick) {
        fromAccount = from;
        fromNick = nick;
        time = System.currentTimeMillis();
        direct = MsgDirectionEnum.Out;
        if (status != MsgStatusEnum.success) {
            status = MsgStatusEnum.sending;
        }
    }

    // Stand-in internal: sets the message's time (query anchors).
    public IMMessage at(long time) {
        this.time = time;
        return this;
    }

    // Stand-in internal: the copy the account receives (P2P sessions are named after the other side).
    public IMMessage copyFor(String account, MsgAttachmentParser parser) {
        IMMessage c;
        try {
            c = (IMMessage) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        c.direct = MsgDirectionEnum.In;
        c.status = MsgStatusEnum.success;
        c.remoteRead = false;
        c.localExtension = null;
        if (sessionType == SessionTypeEnum.P2P) {
            c.sessionId = fromAccount;
        }
        if (attachment instanceof FileAttachment) {
            c.attachment = ((FileAttachment) attachment).remote();
            c.attachStatus = AttachStatusEnum.def;
        } else if (msgType == MsgTypeEnum.custom && attachment != null) {
            c.attachment = parser == null ? null : parser.parse(attachment.toJson(false));
        }
        return c;
    }

    // Stand-in internal: a new message (own uuid) with this one's content for another session.
    public IMMessage forward(String sessionId, SessionTypeEnum sessionType) {
        IMMessage c = new IMMessage(sessionId, sessionType, msgType, content, attachment);
        if (attachment instanceof FileAttachment) {
            c.attachment = ((FileAttachment) attachment).remote();
        }
        c.config = config;
        c.pushContent = pushContent;
        c.remoteExtension = remoteExtension;
        return c;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getFromNick() {
        return fromNick;
    }

    public long getTime() {
        return time;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }

    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    public boolean isRemoteRead() {
        return remoteRead;
    }

    public void setRemoteRead(boolean remoteRead) {
        this.remoteRead = remoteRead;
    }

    /**
     * Gives 0 for a message with no sender yet and 1 for every other, while the SDK reports the
     * client kind the sender actually used.
     */
    public int getFromClientType() {
        // 1: Android, the only client kind of the in-process service.
        return fromAccount == null ? 0 : 1;
    }

    public CustomMessageConfig getConfig() {
        return config;
    }

    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }
}
