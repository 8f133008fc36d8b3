// Stand-in for the NetEase NIM SDK's TeamBeInviteModeEnum: whether an invitee must accept before joining.
package com.netease.nimlib.sdk.team.constant;

public enum TeamBeInviteModeEnum {
    NeedAuth, NoAuth
}
