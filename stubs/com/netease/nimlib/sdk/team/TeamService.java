// Stand-in for the NetEase NIM SDK's TeamService: teams, their members and rules.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Declares only part of the SDK's TeamService, which also has methods such as queryTeam that are
 * absent here.
 */
public interface TeamService {
    InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                  String postscript, List<String> members);
    List<Team> queryTeamListBlock();
    List<Team> queryTeamListByIdBlock(List<String> ids);
    InvocationFuture<List<Team>> queryTeamListByType(TeamTypeEnum type);
    InvocationFuture<Team> searchTeam(String teamId);
    InvocationFuture<Team> applyJoinTeam(String teamId, String postscript);
    InvocationFuture<Void> passApply(String teamId, String account);
    InvocationFuture<Void> rejectApply(String teamId, String account, String reason);
    InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts);
    InvocationFuture<Void> acceptInvite(String teamId, String inviter);
    InvocationFuture<Void> declineInvite(String teamId, String inviter, String reason);
    InvocationFuture<Void> removeMembers(String teamId, List<String> accounts);
    InvocationFuture<Void> quitTeam(String teamId);
    InvocationFuture<List<TeamMember>> transferTeam(String teamId, String account, boolean quit);
    InvocationFuture<Void> dismissTeam(String teamId);
    InvocationFuture<List<TeamMember>> queryMemberList(String teamId);
    InvocationFuture<TeamMember> queryTeamMember(String teamId, String account);
    InvocationFuture<List<TeamMember>> addManagers(String teamId, List<String> accounts);
    InvocationFuture<List<TeamMember>> removeManagers(String teamId, List<String> accounts);
    InvocationFuture<Void> muteTeamMember(String teamId, String account, boolean mute);
    InvocationFuture<Void> muteAllTeamMember(String teamId, boolean mute);
    List<TeamMember> queryMutedTeamMembers(String teamId);
    InvocationFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, Serializable> fields);
    InvocationFuture<Void> updateMemberNick(String teamId, String account, String nick);
    InvocationFuture<Void> updateMyTeamNick(String teamId, String nick);
    InvocationFuture<Void> updateMyMemberExtension(String teamId, Map<String, Object> extension);
    InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType);
}
