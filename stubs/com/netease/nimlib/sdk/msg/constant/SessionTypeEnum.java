// Stand-in for the NetEase NIM SDK's SessionTypeEnum (Dart sends ordinals, so the order is kept).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P, Team
}
