/*
 * Immutable pairing of a method name with its argument map. The map reference is stored as given,
 * so later changes made by the sender stay visible through getArguments.
 */
package com.welvefen.android_webview_flutter;

import java.util.Map;

/**
 * EventBus 消息：message 为方法名，arguments 为参数
 */
public class MessageWrap {
    private final String message;
    private final Map<String, Object> arguments;

    public MessageWrap(String message, Map<String, Object> arguments) {
        this.message = message;
        this.arguments = arguments;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }
}
