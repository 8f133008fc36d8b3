// Stand-in for the NetEase NIM SDK's TeamServiceObserver implementation: observers kept by the in-process server.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class TeamServiceObserverImpl implements TeamServiceObserver {
    @Override
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        NimServer.observe(TeamServiceImpl.TEAM_UPDATE, observer, register);
    }

    @Override
    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        NimServer.observe(TeamServiceImpl.TEAM_REMOVE, observer, register);
    }

    @Override
    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        NimServer.observe(TeamServiceImpl.MEMBER_UPDATE, observer, register);
    }

    @Override
    public void observeMemberRemove(Observer<List<TeamMember>> observer, boolean register) {
        NimServer.observe(TeamServiceImpl.MEMBER_REMOVE, observer, register);
    }
}
