// Stand-in for the NetEase NIM SDK's MixPushService: the push switch.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;

public class MixPushService {
    public InvocationFuture<Void> enable(boolean enable) {
        NimServer.pushEnabled = enable;
        return NimServer.done(200, null);
    }

    public boolean isEnable() {
        return NimServer.pushEnabled;
    }
}
