// Stand-in for the NetEase NIM SDK's OnlineClient: another logged-in client of the same account.
package com.netease.nimlib.sdk.auth;

public class OnlineClient {
    private String os;
    private int clientType;
    private long loginTime;
    private String clientIp;
    private String customTag;

    public String getOs() {
        return os;
    }

    public int getClientType() {
        return clientType;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getCustomTag() {
        return customTag;
    }
}
