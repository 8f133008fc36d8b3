// Stand-in for the NetEase NIM SDK's MsgTypeEnum (Dart sends ordinals, so the order is kept).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    undef, text, image, audio, video, location, file, avchat, notification, tip, robot, nrtc_netcall, custom
}
