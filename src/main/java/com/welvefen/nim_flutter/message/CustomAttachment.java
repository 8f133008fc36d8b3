/*
 * Base for custom message attachments: it holds the custom type and leaves the payload to
 * subclasses through parse and packData, which toJson joins via CustomAttachParser.packData.
 */
package com.welvefen.nim_flutter.message;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract  class CustomAttachment implements MsgAttachment {

    /**
     * 对应自定义消息类型
     */
    private CustomMsgType type;

    public CustomAttachment() {
    }

    public CustomMsgType getType() {
        return type;
    }

    public void setType(CustomMsgType type) {
        this.type = type;
    }

    /**
     * A null object is ignored, leaving the value given to the constructor.
     */
    public void fromJson(JsonObject data) {
        if (data != null) {
            parse(data);
        }
    }

    @Override
    public String toJson(boolean b) {
        return CustomAttachParser.packData(type,packData());
    }

    abstract public JsonObject packData();

    abstract public void parse(JsonObject data);
}
