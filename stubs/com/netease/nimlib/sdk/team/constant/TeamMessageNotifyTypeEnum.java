// Stand-in for the NetEase NIM SDK's TeamMessageNotifyTypeEnum: which team messages notify a member.
package com.netease.nimlib.sdk.team.constant;

public enum TeamMessageNotifyTypeEnum {
    All, Manager, Mute
}
