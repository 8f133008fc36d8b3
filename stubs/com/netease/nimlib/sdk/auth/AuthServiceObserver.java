// Stand-in for the NetEase NIM SDK's AuthServiceObserver: status, other-client and sync observers.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

import java.util.List;

public class AuthServiceObserver {
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimServer.observe(NimServer.STATUS, observer, register);
    }

    // The in-process service has one client per account, so no other client ever shows up.
    public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        NimServer.observe(NimServer.OTHER_CLIENTS, observer, register);
    }

    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        NimServer.observe(NimServer.SYNC, observer, register);
    }
}
