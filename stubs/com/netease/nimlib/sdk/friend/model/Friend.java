// Stand-in for the NetEase NIM SDK's Friend: one entry of an account's friend list.
package com.netease.nimlib.sdk.friend.model;

import java.util.Map;

public class Friend {
    private final String account;
    private String alias;
    private Map<String, Object> extension;
    private String serverExtension;

    public Friend(String account) {
        this.account = account;
    }

    /** A copy handed to callers, so later changes do not show through. */
    public Friend copy() {
        Friend f = new Friend(account);
        f.alias = alias;
        return f;
    }

    public String getAccount() { return account; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public Map<String, Object> getExtension() { return extension; }
    public String getServerExtension() { return serverExtension; }
}
