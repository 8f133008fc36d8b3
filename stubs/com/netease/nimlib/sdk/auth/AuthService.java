// Stand-in for the NetEase NIM SDK's AuthService: login and logout against the in-process service.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;

public class AuthService {
    // Answers through the status and sync observers (CONNECTING, LOGINING, then LOGINED or PWD_ERROR),
    // and through the returned call: the login info once logged in, else 302 (wrong account or token).
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        NimServer.login(info);
        return callback -> NimServer.post(() -> {
            if (info != null && info.getAccount() != null && info.getAccount().equals(NimServer.current())) {
                callback.onSuccess(info);
            } else {
                callback.onFailed(302);
            }
        });
    }

    public void logout() {
        NimServer.logout();
    }
}
