// Stand-in for the NetEase NIM SDK's StatusCode: the client's connection / login state.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, CONNECTING, LOGINING, LOGINED, PWD_ERROR
}
