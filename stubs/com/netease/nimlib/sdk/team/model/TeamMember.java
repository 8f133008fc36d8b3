// Stand-in for the NetEase NIM SDK's TeamMember: one account's membership of a team.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import java.util.Map;

public interface TeamMember {
    String getTid();
    String getAccount();
    TeamMemberType getType();
    String getTeamNick();
    long getJoinTime();
    Map<String, Object> getExtension();
    boolean isMute();
}
