// Stand-in for the NetEase NIM SDK's InvocationFuture: the call object an asynchronous service call returns.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
