/*
 * Plain holder for one message a web page sends over the JavaScript channel: the function name,
 * the callback name and untyped params. The empty constructor and setters let it be filled field
 * by field.
 */
package com.welvefen.android_webview_flutter;

/**
 * 网页通过 JavaScriptChannel 发送的消息：{"funcName":..., "callback":..., "params":...}
 */
public class JavaScriptMessage {
    private String funcName;
    private String callback;
    /**
     * Declared as Object so that any value fits, such as a map or a string.
     */
    private Object params;

    public JavaScriptMessage() {
    }

    public JavaScriptMessage(String funcName, String callback, Object params) {
        this.funcName = funcName;
        this.callback = callback;
        this.params = params;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }
}
