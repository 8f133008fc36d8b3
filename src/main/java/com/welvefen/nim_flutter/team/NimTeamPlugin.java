/*
 * Bridges a Flutter method channel and event channel to the NIM SDK team service on Android.
 * onMethodCall dispatches each incoming call by name, reads its arguments and calls TeamService.
 * It replies directly or from a per-call callback, with a 0/-1 status, null, or a JSON string that
 * Gson builds from the NimTeam and NimTeamMember snapshot classes. Integer arguments for SDK enums
 * are read as indexes into that enum's values(). In the other direction, three SDK observers,
 * created and registered in the constructor, turn team and member changes into JSON envelopes
 * pushed through the event sink stored by onListen.
 */
package com.welvefen.nim_flutter.team;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组插件
 */
public class NimTeamPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * These names must match the channels the Dart side opens; if either differs, Dart reaches no
     * handler for calls or receives no events.
     */
    private static final String METHOD_CHANNEL = "com.welvefen.nim_flutter/team_method";
    private static final String EVENT_CHANNEL = "com.welvefen.nim_flutter/team_event";

    /**
     * Used only by the onCancel log line.
     */
    private static final String TAG = NimTeamPlugin.class.getSimpleName();

    /**
     * Set by onListen and read by the three observers; while it is null, every observer event is
     * dropped rather than queued.
     */
    private EventChannel.EventSink eventSink;

    private PluginRegistry.Registrar registrar;


    /**
     * Private, so instances come only from registerWith, which wires one instance to both
     * channels.
     */
    private NimTeamPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
        // The observers must be built before registration, because registerNimTeamMessageObserver
        // passes these fields straight to the SDK; swapping the two lines would hand the SDK null
        // fields instead of observers.
        initTeamMessageObservers();
        registerNimTeamMessageObserver(true);
    }


    /**
     * Creates both channels on the registrar's messenger and a single plugin instance that serves
     * as method handler and stream handler.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel methodChannel = new MethodChannel(registrar.messenger(),
                METHOD_CHANNEL);
        final EventChannel eventChannel = new EventChannel(registrar.messenger(), EVENT_CHANNEL);
        // Constructing the plugin already registers the SDK observers, before any Dart listener
        // exists, so events that arrive before onListen are discarded by the eventSink null check.
        final NimTeamPlugin plugin = new NimTeamPlugin(registrar);
        methodChannel.setMethodCallHandler(plugin);
        eventChannel.setStreamHandler(plugin);
        // The observers are released when the engine is destroyed.
        registrar.addViewDestroyListener(view -> {
            // Passes false with the same observer fields the constructor registered, undoing that
            // registration.
            plugin.registerNimTeamMessageObserver(false);
            return false;
        });
    }

    /**
     * Every branch answers through result.success or notImplemented and never through
     * result.error; failures arrive as -1 or null, so the Dart side must check values instead of
     * catching errors. Each call is answered once, either inline or from an SDK callback.
     */
    @Override
    public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        // Shared reply for operations without a payload: SDK code 200 becomes 0 and any other code
        // becomes -1, and the exception argument is ignored. These callbacks are built anew for
        // each call because they capture this call's result.
        RequestCallbackWrapper intCallback = new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void aVoid, Throwable exception) {
                if (code == 200) {
                    result.success(0);
                } else {
                    result.success(-1);
                }
            }
        };
        // On 200, converts each Team to a NimTeam and replies with a JSON array string; for
        // example, two teams give "[{...},{...}]" and an empty list gives "[]". Any other code
        // replies null.
        RequestCallbackWrapper teamListCallback =
                new RequestCallbackWrapper<List<Team>>() {
                    @Override
                    public void onResult(int code, List<Team> teams, Throwable exception) {
                        if (code == 200) {
                            List<NimTeam> list = new ArrayList<>();
                            for (Team team : teams) {
                                NimTeam t = new NimTeam(team);
                                list.add(t);
                            }
                            Gson gson = new Gson();
                            result.success(gson.toJson(list));
                        } else {
                            result.success(null);
                        }
                    }
                };

        // Single-team variant: 200 gives one JSON object string and anything else gives null.
        // searchTeam uses it only when the synchronous lookup finds nothing.
        RequestCallbackWrapper teamCallback =
                new RequestCallbackWrapper<Team>() {
                    @Override
                    public void onResult(int code, Team team, Throwable exception) {
                        if (code == 200) {
                            NimTeam t = new NimTeam(team);
                            Gson gson = new Gson();
                            result.success(gson.toJson(t));
                        } else {
                            result.success(null);
                        }
                    }
                };

        // Member-list variant shared by transferTeam, queryMemberList and handleManagers; 200
        // gives a JSON array of NimTeamMember objects and anything else gives null.
        RequestCallbackWrapper teamMemberListCallback =
                new RequestCallbackWrapper<List<TeamMember>>() {
                    @Override
                    public void onResult(int code, List<TeamMember> teamMembers, Throwable exception) {
                        if (code == 200) {
                            List<NimTeamMember> list = new ArrayList<>();
                            for (TeamMember teamMember : teamMembers) {
                                NimTeamMember t = new NimTeamMember(teamMember);
                                list.add(t);
                            }
                            Gson gson = new Gson();
                            result.success(gson.toJson(list));
                        } else {
                            result.success(null);
                        }
                    }
                };

        switch (call.method) {
            case "muteTeam":
                String muteTeamId = call.argument("teamId");
                // The notify type arrives as an index into TeamMessageNotifyTypeEnum.values(), so
                // 0 picks the first declared constant. The argument must be present because it is
                // unboxed to int, and an index past the last constant throws
                // ArrayIndexOutOfBoundsException before any SDK call.
                int type = call.argument("teamMessageNotifyType");
                TeamMessageNotifyTypeEnum teamMessageNotifyTypeEnum =
                        TeamMessageNotifyTypeEnum.values()[type];
                NIMClient.getService(TeamService.class)
                        .muteTeam(muteTeamId, teamMessageNotifyTypeEnum)
                        .setCallback(intCallback);
                break;
            case "isMyTeam":
                String teamId = call.argument("teamId");
                // Answered synchronously from the returned list by a linear scan on id. The
                // matching team's isMyTeam flag is sent, and the method returns at once so the
                // fallback false below is not sent as well.
                List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
                for (Team team : teams) {
                    if (team.getId().equals(teamId)) {
                        result.success(team.isMyTeam());
                        return;
                    }
                }
                // Reached only when no team in the list has the requested id.
                result.success(false);
                break;
            case "queryTeamList":
                // Same conversion as teamListCallback but done inline on the returned list, so
                // this reply is always a JSON array string and never null.
                List<Team> queryTeamList = NIMClient.getService(TeamService.class).queryTeamListBlock();
                List<NimTeam> queryTeamLists = new ArrayList<>();
                for (Team team : queryTeamList) {
                    NimTeam t = new NimTeam(team);
                    queryTeamLists.add(t);
                }
                Gson queryTeamListsGson = new Gson();
                result.success(queryTeamListsGson.toJson(queryTeamLists));
                break;
            case "queryTeamListByType":
                // teamType is an index into TeamTypeEnum.values(), read the same way as the notify
                // type above.
                int queryTeamType = call.argument("teamType");
                TeamTypeEnum queryTeamTypeEnum = TeamTypeEnum.values()[queryTeamType];
                NIMClient.getService(TeamService.class)
                        .queryTeamListByType(queryTeamTypeEnum)
                        .setCallback(teamListCallback);
                break;
            case "createTeam":
                // Field map for creation; it stays empty for a non-Advanced type sent without a
                // name, so then only type, postscript and members shape the team.
                Map<TeamFieldEnum, Serializable> createTeamFields = new HashMap<>();
                int teamType = call.argument("teamType");
                TeamTypeEnum teamTypeEnum = TeamTypeEnum.values()[teamType];
                // Advanced teams get these three fixed settings; the caller cannot choose them
                // here, and changing them later goes through the update* cases below.
                if (teamTypeEnum == TeamTypeEnum.Advanced) {
                    createTeamFields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
                    createTeamFields.put(TeamFieldEnum.InviteMode, TeamInviteModeEnum.All);
                    createTeamFields.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);
                }
                // The name is added only when the Dart side sent one, so a missing teamName leaves
                // Name out of the map rather than storing null.
                if (call.argument("teamName") != null) {
                    String teamName = call.argument("teamName");
                    createTeamFields.put(TeamFieldEnum.Name, teamName);
                }
                String postscript = call.argument("postscript");
                // postscript and members are passed through exactly as sent, null included.
                List<String> members = call.argument("members");
                NIMClient.getService(TeamService.class)
                        .createTeam(createTeamFields, teamTypeEnum, postscript, members)
                        .setCallback(
                                new RequestCallbackWrapper<CreateTeamResult>() {
                                    @Override
                                    public void onResult(
                                            int code, CreateTeamResult createTeamResult, Throwable exception) {
                                        // Replies with the team carried in CreateTeamResult as one
                                        // JSON object, or null on any code other than 200.
                                        if (code == 200) {
                                            NimTeam t = new NimTeam(createTeamResult.getTeam());
                                            Gson gson = new Gson();
                                            result.success(gson.toJson(t));
                                        } else {
                                            result.success(null);
                                        }
                                    }
                                });
                break;
            case "applyJoinTeam":
                String applyJoinTeamId = call.argument("teamId");
                String applyJoinTeamPostscript = call.argument("postscript");
                NIMClient.getService(TeamService.class)
                        .applyJoinTeam(applyJoinTeamId, applyJoinTeamPostscript)
                        .setCallback(
                                new RequestCallbackWrapper<Team>() {
                                    @Override
                                    public void onResult(int code, Team t, Throwable exception) {
                                        // Applying has its own mapping instead of intCallback's:
                                        // 808 gives 0, 809 gives 1, 200 gives 2 and any other code
                                        // gives -1. Dart must read these four values rather than
                                        // treating 0 as plain success.
                                        if (code == 808) {
                                            result.success(0);
                                        } else if (code == 809) {
                                            result.success(1);
                                        } else if (code == 200) {
                                            result.success(2);
                                        } else {
                                            result.success(-1);
                                        }
                                    }
                                });
                break;
            case "handleApply":
                String handleApplyTeamId = call.argument("teamId");
                String account = call.argument("account");
                String reason = call.argument("reason");
                // The reason selects the action. An empty string passes the application, and any
                // other value, a missing (null) reason included, rejects it. For example, "" calls
                // passApply, while "full" calls rejectApply with "full".
                if ("".equals(reason)) {
                    NIMClient.getService(TeamService.class)
                            .passApply(handleApplyTeamId, account)
                            .setCallback(intCallback);
                } else {
                    NIMClient.getService(TeamService.class)
                            .rejectApply(handleApplyTeamId, account, reason)
                            .setCallback(intCallback);
                }
                break;
            case "addMembers":
                String addMembersTeamId = call.argument("teamId");
                List<String> addMembersList = call.argument("members");
                NIMClient.getService(TeamService.class)
                        .addMembers(addMembersTeamId, addMembersList)
                        .setCallback(
                                new RequestCallbackWrapper<List<String>>() {
                                    @Override
                                    public void onResult(
                                            int code, List<String> accounts, Throwable exception) {
                                        // Code 810 is treated like 200 and replies 0; the account
                                        // list handed to this callback is not sent back to Dart.
                                        if (code == 810 || code == 200) {
                                            result.success(0);
                                        } else {
                                            result.success(-1);
                                        }
                                    }
                                });
                break;
            case "handleInvite":
                String handleInviteTeamId = call.argument("teamId");
                String from = call.argument("inviter");
                String inviteReason = call.argument("reason");
                // Same convention as handleApply: an empty reason accepts the invitation from
                // inviter, and any other value, null included, declines it with that reason.
                if ("".equals(inviteReason)) {
                    //接受邀请
                    NIMClient.getService(TeamService.class)
                            .acceptInvite(handleInviteTeamId, from)
                            .setCallback(intCallback);
                } else {
                    //拒绝邀请
                    NIMClient.getService(TeamService.class)
                            .declineInvite(handleInviteTeamId, from, inviteReason)
                            .setCallback(intCallback);
                }
                break;
            case "removeMember":
                String removeTeamId = call.argument("teamId");
                // This case reads the key "accounts", while addMembers reads "members".
                List<String> removeAccounts = call.argument("accounts");
                NIMClient.getService(TeamService.class)
                        .removeMembers(removeTeamId, removeAccounts)
                        .setCallback(intCallback);
                break;
            case "quitTeam":
                String quitTeamId = call.argument("teamId");
                NIMClient.getService(TeamService.class).quitTeam(quitTeamId).setCallback(intCallback);
                break;
            case "transferTeam":
                String transferTeamId = call.argument("teamId");
                String transferAccount = call.argument("account");
                // quit must be present because it is unboxed to boolean; the reply is the member
                // list from teamMemberListCallback, not a status code.
                boolean leave = call.argument("quit");
                NIMClient.getService(TeamService.class)
                        .transferTeam(transferTeamId, transferAccount, leave)
                        .setCallback(teamMemberListCallback);
                break;
            case "dismissTeam":
                String dismissTeamId = call.argument("teamId");
                NIMClient.getService(TeamService.class).dismissTeam(dismissTeamId).setCallback(intCallback);
                break;
            case "queryMemberList":
                String queryMemberListTeamId = call.argument("teamId");
                NIMClient.getService(TeamService.class)
                        .queryMemberList(queryMemberListTeamId)
                        .setCallback(teamMemberListCallback);
                break;
            case "queryTeamMember":
                String queryTeamId = call.argument("teamId");
                String queryAccount = call.argument("account");
                NIMClient.getService(TeamService.class)
                        .queryTeamMember(queryTeamId, queryAccount)
                        .setCallback(
                                new RequestCallbackWrapper<TeamMember>() {
                                    @Override
                                    public void onResult(int code, TeamMember teamMember, Throwable exception) {
                                        if (code == 200) {
                                            NimTeamMember member = new NimTeamMember(teamMember);
                                            Gson gson = new Gson();
                                            result.success(gson.toJson(member));
                                        } else {
                                            result.success(null);
                                        }
                                    }
                                });
                break;
            case "handleManagers":
                String handleTeamId = call.argument("teamId");
                List<String> handleAccounts = call.argument("accounts");
                // isAdd chooses between adding and removing managers; both paths reply with the
                // member-list JSON or null.
                boolean isAdd = call.argument("isAdd");
                if (isAdd) {
                    NIMClient.getService(TeamService.class)
                            .addManagers(handleTeamId, handleAccounts)
                            .setCallback(teamMemberListCallback);
                } else {
                    NIMClient.getService(TeamService.class)
                            .removeManagers(handleTeamId, handleAccounts)
                            .setCallback(teamMemberListCallback);
                }
                break;
            case "muteTeamMember":
                String muteTeamMemberTeamId = call.argument("teamId");
                boolean mute = call.argument("isMute");
                // isAll switches between a whole-team mute and a single-member mute, and mute
                // gives the direction in both. account is read only in the single-member branch,
                // so it may be omitted when isAll is true.
                boolean isAll = call.argument("isAll");
                if (isAll) {
                    NIMClient.getService(TeamService.class)
                            .muteAllTeamMember(muteTeamMemberTeamId, mute)
                            .setCallback(intCallback);
                } else {
                    String muteTeamMemberAccount = call.argument("account");
                    NIMClient.getService(TeamService.class)
                            .muteTeamMember(muteTeamMemberTeamId, muteTeamMemberAccount, mute)
                            .setCallback(intCallback);
                }
                break;
            case "queryMuteMembers":
                String queryMuteMembersTeamId = call.argument("teamId");
                // Synchronous query: the reply is built inline and is always a JSON array string,
                // "[]" when no member is muted.
                List<TeamMember> queryMuteMembers =
                        NIMClient.getService(TeamService.class).queryMutedTeamMembers(queryMuteMembersTeamId);
                List<NimTeamMember> queryMuteNimTeamMembers = new ArrayList<>();
                for (TeamMember teamMember : queryMuteMembers) {
                    NimTeamMember t = new NimTeamMember(teamMember);
                    queryMuteNimTeamMembers.add(t);
                }
                Gson queryMuteNimTeamMembersGson = new Gson();
                result.success(queryMuteNimTeamMembersGson.toJson(queryMuteNimTeamMembers));
                break;
            case "searchTeam":
                String searchTeamId = call.argument("teamId");
                // The single id is wrapped in a list because the by-id query takes a list.
                List<String> squeryTeamListById = new ArrayList<>();
                squeryTeamListById.add(searchTeamId);
                List<Team> squeryTeamList =
                        NIMClient.getService(TeamService.class).queryTeamListByIdBlock(squeryTeamListById);
                // The synchronous by-id query is tried first, and the asynchronous searchTeam runs
                // only when it returns nothing. Otherwise the first entry is sent at once, so both
                // paths reply with the same NimTeam JSON shape.
                if (squeryTeamList.isEmpty()) {
                    NIMClient.getService(TeamService.class).searchTeam(searchTeamId).setCallback(teamCallback);
                } else {
                    NimTeam t = new NimTeam(squeryTeamList.get(0));
                    Gson gson = new Gson();
                    result.success(gson.toJson(t));
                }
                break;
            case "updateTeamName":
                String updateTeamNameTeamId = call.argument("teamId");
                Map<TeamFieldEnum, Serializable> updateTeamNameFields = new HashMap<>();
                // Each update* case sends a one-entry field map, so only that field changes.
                // toString() means name must be present: a missing key fails here, before the SDK
                // is called.
                updateTeamNameFields.put(TeamFieldEnum.Name, call.argument("name").toString());
                NIMClient.getService(TeamService.class)
                        .updateTeamFields(updateTeamNameTeamId, updateTeamNameFields)
                        .setCallback(intCallback);
                break;
            case "updateTeamIntroduce":
                String updateTeamIntroduceTeamId = call.argument("teamId");
                Map<TeamFieldEnum, Serializable> updateTeamIntroduceFields = new HashMap<>();
                // Same one-field pattern; introduce must be present for toString().
                updateTeamIntroduceFields.put(TeamFieldEnum.Introduce, call.argument("introduce").toString());
                NIMClient.getService(TeamService.class)
                        .updateTeamFields(updateTeamIntroduceTeamId, updateTeamIntroduceFields)
                        .setCallback(intCallback);
                break;
            case "updateTeamAnnouncement":
                String updateTeamAnnouncementTeamId = call.argument("teamId");
                Map<TeamFieldEnum, Serializable> updateTeamAnnouncementFields = new HashMap<>();
                updateTeamAnnouncementFields.put(
                        TeamFieldEnum.Announcement, call.argument("announcement").toString());
                NIMClient.getService(TeamService.class)
                        .updateTeamFields(updateTeamAnnouncementTeamId, updateTeamAnnouncementFields)
                        .setCallback(intCallback);
                break;
            case "updateTeamVerifyType":
                String updateTeamVerifyTypeTeamId = call.argument("teamId");
                Map<TeamFieldEnum, Serializable> updateTeamVerifyTypeFields = new HashMap<>();
                // verifyType is an index into VerifyTypeEnum.values(); an index out of range
                // throws before the update is sent.
                int updateTeamVerifyType = call.argument("verifyType");
                updateTeamVerifyTypeFields.put(
                        TeamFieldEnum.VerifyType, VerifyTypeEnum.values()[updateTeamVerifyType]);
                NIMClient.getService(TeamService.class)
                        .updateTeamFields(updateTeamVerifyTypeTeamId, updateTeamVerifyTypeFields)
                        .setCallback(intCallback);
                break;
            case "updateTeamInviteMode":
                String updateTeamInviteModeTeamId = call.argument("teamId");
                Map<TeamFieldEnum, Serializable> updateTeamInviteModeFields = new HashMap<>();
                // inviteMode is an index into TeamInviteModeEnum.values(), read as verifyType is
                // above.
                int updateTeamInviteMode = call.argument("inviteMode");
                updateTeamInviteModeFields.put(
                        TeamFieldEnum.InviteMode, TeamInviteModeEnum.values()[updateTeamInviteMode]);
                NIMClient.getService(TeamService.class)
                        .updateTeamFields(updateTeamInviteModeTeamId, updateTeamInviteModeFields)
                        .setCallback(intCallback);
                break;
            case "updateTeamBeInviteMode":
                String updateTeamBeInviteModeTeamId = call.argument("teamId");
                Map<TeamFieldEnum, Serializable> updateTeamBeInviteModeFields = new HashMap<>();
                // beInviteMode is an index into TeamBeInviteModeEnum.values(), read as verifyType
                // is above.
                int updateTeamBeInviteMode = call.argument("beInviteMode");
                updateTeamBeInviteModeFields.put(
                        TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.values()[updateTeamBeInviteMode]);
                NIMClient.getService(TeamService.class)
                        .updateTeamFields(updateTeamBeInviteModeTeamId, updateTeamBeInviteModeFields)
                        .setCallback(intCallback);
                break;
            case "updateTeamUpdateMode":
                String updateTeamUpdateModeTeamId = call.argument("teamId");
                Map<TeamFieldEnum, Serializable> updateTeamUpdateModeFields = new HashMap<>();
                // updateMode is an index into TeamUpdateModeEnum.values(), read as verifyType is
                // above.
                int updateTeamUpdateMode = call.argument("updateMode");
                updateTeamUpdateModeFields.put(
                        TeamFieldEnum.TeamUpdateMode, TeamUpdateModeEnum.values()[updateTeamUpdateMode]);
                NIMClient.getService(TeamService.class)
                        .updateTeamFields(updateTeamUpdateModeTeamId, updateTeamUpdateModeFields)
                        .setCallback(intCallback);
                break;
            case "updateMemberNick":
                String updateMemberNickTeamId = call.argument("teamId");
                String updateMemberNickAccount = call.argument("account");
                // account and nickname are passed through unchanged; the reply is intCallback's 0
                // or -1.
                String nick = call.argument("nickname");
                NIMClient.getService(TeamService.class)
                        .updateMemberNick(updateMemberNickTeamId, updateMemberNickAccount, nick)
                        .setCallback(intCallback);
                break;
            case "updateMyTeamNick":
                String updateMyTeamNickTeamId = call.argument("teamId");
                String nickname = call.argument("nickname");
                NIMClient.getService(TeamService.class)
                        .updateMyTeamNick(updateMyTeamNickTeamId, nickname)
                        .setCallback(intCallback);
                break;
            case "updateMyMemberExtension":
                String updateMyMemberExtensionTeamId = call.argument("teamId");
                // The SDK takes a map here, so the single value is wrapped under the key
                // "extension"; for example, extension "vip" is sent as {"extension": "vip"}.
                Map<String, Object> updateMyMemberExtensionmap = new HashMap<>();
                updateMyMemberExtensionmap.put("extension", call.argument("extension"));
                NIMClient.getService(TeamService.class)
                        .updateMyMemberExtension(updateMyMemberExtensionTeamId, updateMyMemberExtensionmap)
                        .setCallback(intCallback);
                break;
            default:
                // Unknown method names reply notImplemented, which the Dart side receives as a
                // missing plugin implementation.
                result.notImplemented();
                break;
        }
    }

    /**
     * Kept in fields so that the same instances can be passed again with false when unregistering.
     */
    private Observer<List<Team>> teamUpdateObserver;
    private Observer<Team> teamRemoveObserver;
    private Observer<List<TeamMember>> teamMemberChangedObserver;

    /**
     * Each observer converts SDK objects into the snapshot classes and sends the envelope
     * {"eventType": ordinal, "data": json}. Because data is added as a string property, it is
     * itself JSON text, and the Dart side has to decode twice.
     */
    private void initTeamMessageObservers() {
        teamUpdateObserver =
                new Observer<List<Team>>() {
                    @Override
                    public void onEvent(List<Team> ts) {
                        if (eventSink != null) {
                            List<NimTeam> list = new ArrayList<>();
                            for (Team team : ts) {
                                NimTeam t = new NimTeam(team);
                                list.add(t);
                            }
                            Gson eventGson = new Gson();
                            JsonObject json = new JsonObject();
                            // A team update sends ordinal 0, giving for example
                            // {"eventType":0,"data":"[{...}]"} with the list escaped inside the
                            // string.
                            json.addProperty("eventType", EventType.TeamUpdate.ordinal());
                            json.addProperty("data", eventGson.toJson(list));
                            eventSink.success(eventGson.toJson(json));
                        }
                    }
                };

        teamRemoveObserver =
                new Observer<Team>() {
                    @Override
                    public void onEvent(Team team) {
                        if (eventSink != null) {
                            Gson gson = new Gson();
                            JsonObject json = new JsonObject();
                            // Ordinal 1; data holds one NimTeam object rather than a list, unlike
                            // the other two events.
                            json.addProperty("eventType", EventType.TeamRemove.ordinal());
                            json.addProperty("data", gson.toJson(new NimTeam(team)));
                            eventSink.success(gson.toJson(json));
                        }
                    }
                };

        teamMemberChangedObserver =
                new Observer<List<TeamMember>>() {
                    @Override
                    public void onEvent(List<TeamMember> teamMembers) {
                        if (eventSink != null) {
                            List<NimTeamMember> list = new ArrayList<>();
                            for (TeamMember teamMember : teamMembers) {
                                NimTeamMember t = new NimTeamMember(teamMember);
                                list.add(t);
                            }
                            Gson teamMemberGson = new Gson();
                            JsonObject json = new JsonObject();
                            // Ordinal 2 is sent for member updates and member removals alike,
                            // because registerNimTeamMessageObserver attaches this one observer to
                            // both.
                            json.addProperty("eventType", EventType.TeamMemberChanged.ordinal());
                            json.addProperty("data", teamMemberGson.toJson(list));
                            eventSink.success(teamMemberGson.toJson(json));
                        }
                    }
                };
    }

    /**
     * true registers and false unregisters, and all four subscriptions switch together, so they
     * are never partly registered.
     */
    private void registerNimTeamMessageObserver(boolean register) {
        // The same member observer goes to both member-update and member-remove, so Dart cannot
        // tell the two apart from eventType.
        NIMClient.getService(TeamServiceObserver.class)
                .observeMemberUpdate(teamMemberChangedObserver, register);
        NIMClient.getService(TeamServiceObserver.class)
                .observeMemberRemove(teamMemberChangedObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(teamUpdateObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(teamRemoveObserver, register);
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        // Stores the sink that the observers write to; a later onListen replaces it.
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        Log.i(TAG, "onCancel() called with: o = [" + o + "]");
    }

    /**
     * Declaration order fixes the eventType numbers sent to Dart: TeamUpdate 0, TeamRemove 1,
     * TeamMemberChanged 2. Inserting or reordering constants changes what Dart receives.
     */
    private enum EventType {
        /**
         * 群资料变动
         */
        TeamUpdate,
        /**
         * 群被移除
         */
        TeamRemove,
        /**
         * 群成员变化
         */
        TeamMemberChanged
    }

    /**
     * Snapshot of a Team, copied field by field at construction, so the JSON reflects the team at
     * that moment. Gson writes the private field names as keys, so renaming a field changes the
     * key Dart reads. Enum fields are written as their constant names, not as ordinals.
     */
    class NimTeam {
        NimTeam(Team t) {
            this.announcement = t.getAnnouncement();
            this.createTime = t.getCreateTime();
            this.creator = t.getCreator();
            this.extension = t.getExtension();
            this.extServer = t.getExtServer();
            this.icon = t.getIcon();
            this.id = t.getId();
            this.introduce = t.getIntroduce();
            this.memberCount = t.getMemberCount();
            this.memberLimit = t.getMemberLimit();
            this.name = t.getName();
            this.teamExtensionUpdateMode = t.getTeamExtensionUpdateMode();
            this.teamBeInviteMode = t.getTeamBeInviteMode();
            this.teamInviteMode = t.getTeamInviteMode();
            this.teamUpdateMode = t.getTeamUpdateMode();
            this.teamType = t.getType();
            this.verifyType = t.getVerifyType();
            this.isAllMute = t.isAllMute();
            this.teamAllMuteMode = t.getMuteMode();
            this.isMyTeam = t.isMyTeam();
            this.teamMessageNotifyType = t.getMessageNotifyType();
        }

        // 群公告
        private String announcement;

        // 群创建时间
        private long createTime;

        // 群创建者ID
        private String creator;

        // 群扩展字段
        private String extension;

        // 群服务端扩展字段
        private String extServer;

        // 群头像
        private String icon;

        // 群ID
        private String id;

        // 群介绍
        private String introduce;

        // 群成员数
        private int memberCount;

        // 群成员数量限制
        private int memberLimit;

        // 群名称
        private String name;

        // 群扩展字段更新权限
        private TeamExtensionUpdateModeEnum teamExtensionUpdateMode;

        // 群被邀请方式
        private TeamBeInviteModeEnum teamBeInviteMode;

        // 群邀请方式
        private TeamInviteModeEnum teamInviteMode;

        // 群信息修改权限
        private TeamUpdateModeEnum teamUpdateMode;

        // 群类型
        private TeamTypeEnum teamType;

        // 群认证方式
        private VerifyTypeEnum verifyType;

        // 群禁言状态
        private boolean isAllMute;

        // 群禁言模式
        private TeamAllMuteModeEnum teamAllMuteMode;

        // 当前用户是否为群内成员
        private boolean isMyTeam;

        //当前用户消息提醒模式
        private TeamMessageNotifyTypeEnum teamMessageNotifyType;
    }

    /**
     * Member snapshot, serialized the same way. teamId holds getTid() and teamMemberType holds
     * getType(), so these JSON keys differ from the SDK getter names.
     */
    class NimTeamMember {
        NimTeamMember(TeamMember member) {
            this.account = member.getAccount();
            this.extension = member.getExtension();
            this.joinTime = member.getJoinTime();
            this.teamNick = member.getTeamNick();
            this.teamId = member.getTid();
            this.teamMemberType = member.getType();
            this.isMute = member.isMute();
        }

        private String account;

        // 群成员扩展字段
        private Map extension;

        // 入群时间
        private long joinTime;

        // 群昵称
        private String teamNick;

        // 群id
        private String teamId;

        // 群成员类型
        private TeamMemberType teamMemberType;

        // 禁言
        private boolean isMute;
    }
}
