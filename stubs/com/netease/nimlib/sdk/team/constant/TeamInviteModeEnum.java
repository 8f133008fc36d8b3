// Stand-in for the NetEase NIM SDK's TeamInviteModeEnum: who may invite members.
package com.netease.nimlib.sdk.team.constant;

public enum TeamInviteModeEnum {
    Manager, All
}
