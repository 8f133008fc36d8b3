/*
 * Lists the custom message kinds, each with the number stored in attachment JSON and the tip text
 * shown for it.
 */
package com.welvefen.nim_flutter.message;

public enum CustomMsgType {
    undefined(0,"Unknown"),
    idCard(1, "[名片]"),
	text(2, "[自定义文本]"),
	image(3, "[自定义图片]"),
    link(4, "[链接]"),
	actionCard(5, "[卡片]"),
    chatLink(6, "[链接]")
	,emoji(7, "[表情]");

	private  int value;
	private  String sendMessageTip;
	private  CustomMsgType(int value, String sendMessageTip) {
		this.value = value;
		this.sendMessageTip = sendMessageTip;
	}
	public int getValue() {
		return value;
	}

	public String getSendMessageTip() {
		return sendMessageTip;
	}

	/**
	 * Linear search by number; any number not listed, e.g. 9, yields undefined rather than
	 * failing, so parsing tolerates kinds it does not know.
	 */
	public static CustomMsgType typeOfValue(int value){
		CustomMsgType[] types=values();
		for (CustomMsgType type:types){
			if(type.getValue()==value){
				return type;
			}
		}
		return undefined;
	}
}
