// Stand-in for the NetEase NIM SDK's SystemMessageType: the kinds of system message an account receives.
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageType {
    ApplyJoinTeam, RejectTeamApply, TeamInvite, DeclineTeamInvite, AddFriend
}
