/*
 * Turns the JSON string stored with a custom message into an attachment, and builds that string
 * back. parse reads the numeric type, maps it through CustomMsgType and hands the whole object to
 * a CustomCommonAttachment. packData is what CustomAttachment.toJson calls for the attachment's
 * text.
 */
package com.welvefen.nim_flutter.message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class CustomAttachParser implements MsgAttachmentParser {
    @Override
    public MsgAttachment parse(String s) {
		JsonParser jsonParser=new JsonParser();
		JsonObject jsonObject=jsonParser.parse(s).getAsJsonObject();
		// A number with no matching constant maps to undefined, while a missing type field throws.
		CustomMsgType type =CustomMsgType.typeOfValue(jsonObject.get("type").getAsInt());

        String dataStr= jsonObject.get("data").toString();
		CustomAttachment attachment = new CustomCommonAttachment(dataStr);

        attachment.setType(type);
        attachment.fromJson(jsonObject);
        return attachment;
    }

	public static String packData(CustomMsgType type,JsonObject data) {

		JsonObject object=new JsonObject();
		object.addProperty("type", type.getValue()); //加入type字段，区分消息类型
		object.add("data", data); //data对应一个JSON对象字符串

		Gson gson=new Gson();

		return gson.toJson(data);
	}
}
