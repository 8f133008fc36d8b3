// Stand-in for the NetEase NIM SDK's Team: a team's profile and rules, seen by the logged-in account.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

public interface Team {
    String getId();
    String getName();
    String getIcon();
    TeamTypeEnum getType();
    String getAnnouncement();
    String getIntroduce();
    String getCreator();
    long getCreateTime();
    int getMemberCount();
    int getMemberLimit();
    String getExtension();
    String getExtServer();
    VerifyTypeEnum getVerifyType();
    TeamInviteModeEnum getTeamInviteMode();
    TeamBeInviteModeEnum getTeamBeInviteMode();
    TeamUpdateModeEnum getTeamUpdateMode();
    TeamExtensionUpdateModeEnum getTeamExtensionUpdateMode();
    boolean isAllMute();
    TeamAllMuteModeEnum getMuteMode();
    boolean isMyTeam();
    TeamMessageNotifyTypeEnum getMessageNotifyType();
}
