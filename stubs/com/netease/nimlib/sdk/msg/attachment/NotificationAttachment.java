// Stand-in for the NetEase NIM SDK's NotificationAttachment: base of team notification attachments.
package com.netease.nimlib.sdk.msg.attachment;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

public abstract class NotificationAttachment implements MsgAttachment {
    private final NotificationType type;

    protected NotificationAttachment(NotificationType type) {
        this.type = type;
    }

    public NotificationType getType() {
        return type;
    }

    @Override
    public String toJson(boolean send) {
        return new Gson().toJson(this);
    }
}
