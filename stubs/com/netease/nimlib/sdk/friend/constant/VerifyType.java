// Stand-in for the NetEase NIM SDK's VerifyType: how a friend is added (at once, or by a request).
package com.netease.nimlib.sdk.friend.constant;

public enum VerifyType {
    DIRECT_ADD, VERIFY_REQUEST
}
