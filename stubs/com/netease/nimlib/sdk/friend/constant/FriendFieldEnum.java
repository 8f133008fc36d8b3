// Stand-in for the NetEase NIM SDK's FriendFieldEnum: the friend fields a user may update.
package com.netease.nimlib.sdk.friend.constant;

public enum FriendFieldEnum {
    ALIAS
}
