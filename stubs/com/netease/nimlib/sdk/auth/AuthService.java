// Stand-in for the NetEase NIM SDK's AuthService: login and logout against the in-process service.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NimServer;

public class AuthService {
    // Answers through the status and sync observers (CONNECTING, LOGINING, then LOGINED or PWD_ERROR).
    public void login(LoginInfo info) {
        NimServer.login(info);
    }

    public void logout() {
        NimServer.logout();
    }
}
