// Stand-in for the NetEase NIM SDK's TeamFieldEnum: the team fields a creator or manager may set.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name, Introduce, Announcement, VerifyType, InviteMode, BeInviteMode, TeamUpdateMode
}
