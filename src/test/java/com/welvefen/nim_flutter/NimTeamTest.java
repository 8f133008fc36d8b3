/*
 * Runs the team channel through a launched host and asserts on the text log each run returns. Each
 * test is a script of JSON steps: listens, logins and method calls. Logging in as different
 * accounts in turn lets one team be seen by its owner, a manager, a plain member and an outsider.
 * Both direct replies ("method result") and the events and notifications on the listened channels
 * are checked. Every team call carries the id the first created team receives, so a create step
 * must come before them. Team state outlives a run on the same host, so a second run continues
 * with the team the first one built.
 */
package com.welvefen.nim_flutter;

import static com.welvefen.nim_flutter.NimCoreTest.login;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class NimTeamTest {
    /**
     * Team method channel name, also used to match the notImplemented line for an unknown method.
     */
    private static final String T = "com.welvefen.nim_flutter/team_method";
    /**
     * Three listen steps joined by commas, with no trailing comma, so the constant drops in as one
     * element of the step list. The log can then also show events and notifications from these
     * three channels.
     */
    private static final String LISTEN = "{\"listen\":\"com.welvefen.nim_flutter/team_event\"},"
            + "{\"listen\":\"com.welvefen.nim_flutter/message_event\"},"
            + "{\"listen\":\"com.welvefen.nim_flutter/system_message_event\"}";
    /**
     * Leading member of every team() argument object; the creation test expects the new team to
     * report this same id.
     */
    private static final String ID = "\"teamId\":\"100001\"";

    /**
     * Forwards the steps to NimCoreTest.unquoted; the assertions read its result as one string
     * holding lines such as "createTeam ..." and "isMyTeam true".
     */
    private static String run(Host h, String... steps) {
        return NimCoreTest.unquoted(h, steps);
    }

    /**
     * An empty args gives {"teamId":"100001"}. Otherwise args is appended after a comma, so
     * team("muteTeam", "\"teamMessageNotifyType\":2") sends
     * {"teamId":"100001","teamMessageNotifyType":2}.
     */
    private static String team(String method, String args) {
        return NimCoreTest.call(T, method, "{" + ID + (args.isEmpty() ? "" : "," + args) + "}");
    }

    /**
     * members is the inside of the JSON array: "" creates a team holding only the caller, and
     * "\"bob\",\"carol\"" lists two more accounts. Type 1 comes back as "Advanced".
     */
    private static String create(String members) {
        return NimCoreTest.call(T, "createTeam", "{\"teamType\":1,\"teamName\":\"Club\",\"postscript\":\"come\",\"members\":[" + members + "]}");
    }

    @Test
    public void createTeamMakesTheCreatorOwnerAndAnswersQueries() {
        // A fresh host per test, so team ids and memberships start over.
        Host h = Host.launch(null, null);
        // LISTEN comes before the login and create, so the creation's team events and its
        // notification message are captured.
        String out = run(h, LISTEN, login("alice"), create("\"bob\",\"carol\""),
                NimCoreTest.call(T, "queryTeamList", "null"), NimCoreTest.call(T, "queryTeamListByType", "{\"teamType\":1}"),
                NimCoreTest.call(T, "queryTeamListByType", "{\"teamType\":0}"), team("isMyTeam", ""),
                team("searchTeam", ""), team("queryMemberList", ""), team("unknown", ""));
        assertTrue(out, out.contains("createTeam \"{\"createTime\":"));
        // memberCount 3 is the creator plus the two accounts passed to create.
        assertTrue(out, out.contains("\"creator\":\"alice\",\"id\":\"100001\",\"memberCount\":3,\"memberLimit\":200,\"name\":\"Club\""));
        // Defaults a newly created team is expected to report before any update call.
        assertTrue(out, out.contains("\"teamBeInviteMode\":\"NoAuth\",\"teamInviteMode\":\"All\",\"teamUpdateMode\":\"Manager\",\"teamType\":\"Advanced\",\"verifyType\":\"Free\""));
        assertTrue(out, out.contains("\"isMyTeam\":true,\"teamMessageNotifyType\":\"All\""));
        assertTrue(out, out.contains("queryTeamList \"[{") && out.contains("queryTeamListByType \"[{") && out.contains("queryTeamListByType \"[]\""));
        assertTrue(out, out.contains("isMyTeam true") && out.contains("searchTeam \"{"));
        assertTrue(out, out.contains("queryMemberList \"[{\"account\":\"alice\"") && out.contains("\"teamMemberType\":\"Owner\""));
        assertTrue(out, out.contains("\"teamMemberType\":\"Normal\"") && out.contains("{\"eventType\":0,\"data\":\"[{"));
        // the invited members arrive as a notification message in the team session
        assertTrue(out, out.contains("\"msgType\":\"notification\"") && out.contains("\"targets\":[\"bob\",\"carol\"],\"type\":\"InviteMember\""));
        // A method the channel does not know is answered as notImplemented rather than as an error
        // code.
        assertTrue(out, out.contains("notImplemented " + T + " unknown"));
    }

    /**
     * Walks the verify type through 1, 2 and 0 and reads applyJoinTeam's code for each case. 0
     * means the application waits for approval, 1 that the applicant is already a member, -1 a
     * refusal, and 2 an immediate join.
     */
    @Test
    public void applyingFollowsTheVerifyType() {
        Host h = Host.launch(null, null);
        // The two applications are sent before the owner listens; the owner later reads them
        // through the system message query.
        String out = run(h, login("alice"), create(""), team("updateTeamVerifyType", "\"verifyType\":1"),
                login("bob"), team("applyJoinTeam", "\"postscript\":\"let me in\""), login("carol"),
                team("applyJoinTeam", "\"postscript\":\"me too\""), login("alice"), LISTEN,
                NimCoreTest.call("com.welvefen.nim_flutter/system_message_method", "querySystemMessages", "{\"offset\":0,\"limit\":5}"),
                team("handleApply", "\"account\":\"bob\",\"reason\":\"\""),
                team("handleApply", "\"account\":\"carol\",\"reason\":\"full\""),
                team("handleApply", "\"account\":\"carol\",\"reason\":\"\""));
        // an application to a team that needs approval waits (808 -> 0) and reaches the owner
        assertTrue(out, out.contains("updateTeamVerifyType 0") && out.contains("applyJoinTeam 0"));
        assertTrue(out, out.contains("\"type\":\"ApplyJoinTeam\",\"fromAccount\":\"bob\",\"targetId\":\"100001\",\"content\":\"let me in\""));
        assertTrue(out, out.contains("handleApply 0") && out.contains("handleApply -1"));
        assertTrue(out, out.contains("\"targets\":[\"bob\"],\"type\":\"PassTeamApply\""));
        // Event type 2 with bob first in its list is expected once his application passes.
        assertTrue(out, out.contains("\"eventType\":2,\"data\":\"[{\"account\":\"bob\""));
        // Same host, so the team and its pending state carry over. LISTEN follows carol's login so
        // she receives the rejection notice, and bob applies again while already a member.
        out = run(h, login("carol"), LISTEN, team("applyJoinTeam", "\"postscript\":\"again\""), login("bob"),
                team("applyJoinTeam", "\"postscript\":\"\""), login("alice"), team("updateTeamVerifyType", "\"verifyType\":2"),
                login("dave"), team("applyJoinTeam", "\"postscript\":\"\""), login("alice"),
                team("updateTeamVerifyType", "\"verifyType\":0"), login("dave"), team("applyJoinTeam", "\"postscript\":\"\""),
                team("isMyTeam", ""));
        // carol learns of the refusal; bob is in already (809 -> 1); a private team refuses; a free one lets in (2)
        assertTrue(out, out.contains("\"type\":\"RejectTeamApply\",\"fromAccount\":\"alice\",\"targetId\":\"100001\",\"content\":\"full\""));
        assertTrue(out, out.contains("applyJoinTeam 1") && out.contains("applyJoinTeam -1") && out.contains("applyJoinTeam 2"));
        assertTrue(out, out.contains("isMyTeam true"));
    }

    /**
     * Sets beInviteMode 0, under which addMembers only invites. Each invitee must then answer with
     * handleInvite: an empty reason accepts, and a non-empty one declines with that text.
     */
    @Test
    public void invitationsHonourTheBeInviteMode() {
        Host h = Host.launch(null, null);
        String out = run(h, login("alice"), create(""), team("updateTeamBeInviteMode", "\"beInviteMode\":0"),
                team("addMembers", "\"members\":[\"bob\",\"carol\"]"), team("queryMemberList", ""),
                login("bob"), LISTEN, team("handleInvite", "\"inviter\":\"alice\",\"reason\":\"\""), team("isMyTeam", ""),
                login("carol"), team("handleInvite", "\"inviter\":\"alice\",\"reason\":\"busy\""),
                team("handleInvite", "\"inviter\":\"alice\",\"reason\":\"\""), team("isMyTeam", ""), login("alice"));
        assertTrue(out, out.contains("updateTeamBeInviteMode 0") && out.contains("addMembers 0"));
        // invitees are not members until they accept
        String members = out.substring(out.indexOf("queryMemberList"), out.indexOf("]", out.indexOf("queryMemberList")));
        assertTrue(members, members.contains("alice") && !members.contains("bob"));
        assertTrue(out, out.contains("\"type\":\"TeamInvite\",\"fromAccount\":\"alice\",\"targetId\":\"100001\""));
        assertTrue(out, out.contains("handleInvite 0") && out.contains("isMyTeam true"));
        assertTrue(out, out.contains("\"targets\":[\"bob\"],\"type\":\"AcceptInvite\""));
        // carol declines: the invitation is used up, and alice hears of it
        assertTrue(out, out.contains("handleInvite -1") && out.contains("isMyTeam false"));
        assertTrue(out, out.contains("\"type\":\"DeclineTeamInvite\",\"fromAccount\":\"carol\",\"targetId\":\"100001\",\"content\":\"busy\""));
    }

    /**
     * Checks which member kinds may edit fields or mute under update mode Manager and then All. It
     * also checks that inviting follows the invite mode on its own.
     */
    @Test
    public void teamFieldsAndMuteNeedTheRight() {
        Host h = Host.launch(null, null);
        // Bob starts as a plain member, so his rename and mute attempts give the -1 codes asserted
        // below.
        String out = run(h, login("alice"), create("\"bob\",\"carol\""), login("bob"), LISTEN,
                team("updateTeamName", "\"name\":\"Mine\""), team("muteTeamMember", "\"account\":\"carol\",\"isMute\":true,\"isAll\":false"),
                login("alice"), team("handleManagers", "\"accounts\":[\"bob\"],\"isAdd\":true"),
                team("updateTeamName", "\"name\":\"New\""), team("updateTeamUpdateMode", "\"updateMode\":1"),
                team("updateTeamInviteMode", "\"inviteMode\":0"), login("carol"),
                team("updateTeamIntroduce", "\"introduce\":\"about\""), team("updateTeamVerifyType", "\"verifyType\":0"),
                team("addMembers", "\"members\":[\"dave\"]"), login("bob"),
                team("updateTeamAnnouncement", "\"announcement\":\"hello\""),
                team("muteTeamMember", "\"account\":\"carol\",\"isMute\":true,\"isAll\":false"),
                team("muteTeamMember", "\"account\":\"alice\",\"isMute\":true,\"isAll\":false"),
                team("muteTeamMember", "\"isMute\":true,\"isAll\":true"), team("queryMuteMembers", ""),
                team("searchTeam", ""));
        // a plain member may change nothing while the update mode is Manager
        assertTrue(out, out.contains("updateTeamName -1") && out.contains("muteTeamMember -1"));
        assertTrue(out, out.contains("handleManagers \"[{\"account\":\"bob\"") && out.contains("\"teamMemberType\":\"Manager\""));
        assertTrue(out, out.contains("updateTeamName 0") && out.contains("updateTeamUpdateMode 0") && out.contains("updateTeamInviteMode 0"));
        // update mode All lets carol change the introduction, but not the rules, and invite mode Manager stops her inviting
        assertTrue(out, out.contains("updateTeamIntroduce 0") && out.contains("updateTeamVerifyType -1") && out.contains("addMembers -1"));
        assertTrue(out, out.contains("updateTeamAnnouncement 0") && out.contains("muteTeamMember 0"));
        assertTrue(out, out.contains("queryMuteMembers \"[{\"account\":\"carol\"") && out.contains("\"isMute\":true}]\""));
        assertTrue(out, out.contains("\"announcement\":\"hello\"") && out.contains("\"introduce\":\"about\"") && out.contains("\"name\":\"New\""));
        // The team-wide mute is expected to show as isAllMute with mode MuteNormal in searchTeam's
        // result.
        assertTrue(out, out.contains("\"isAllMute\":true,\"teamAllMuteMode\":\"MuteNormal\""));
        assertTrue(out, out.contains("{\"eventType\":0,\"data\":\"[{") && out.contains("{\"eventType\":2,\"data\":\"[{"));
    }

    /**
     * Covers nicknames, member extension, notify muting, member lookups, the ways members leave,
     * ownership transfer and dismissal. It asserts each step's reply code and the notifications
     * and events these steps produce.
     */
    @Test
    public void membersNicksLeavingTransferAndDismiss() {
        Host h = Host.launch(null, null);
        // Three members besides the creator, so after carol is kicked and bob leaves, dave remains
        // to take ownership in the second run.
        String out = run(h, LISTEN, login("alice"), create("\"bob\",\"carol\",\"dave\""),
                team("updateMemberNick", "\"account\":\"bob\",\"nickname\":\"B\""), team("updateMyTeamNick", "\"nickname\":\"Boss\""),
                team("updateMyMemberExtension", "\"extension\":\"x\""), team("muteTeam", "\"teamMessageNotifyType\":2"),
                team("queryTeamMember", "\"account\":\"bob\""), team("queryTeamMember", "\"account\":\"erin\""),
                team("quitTeam", ""), team("removeMember", "\"accounts\":[\"carol\"]"), login("bob"), team("quitTeam", ""),
                team("isMyTeam", ""));
        assertTrue(out, out.contains("updateMemberNick 0") && out.contains("updateMyTeamNick 0") && out.contains("updateMyMemberExtension 0"));
        // The extension string is expected back wrapped under the key "extension", as
        // {"extension":"x"}.
        assertTrue(out, out.contains("\"extension\":{\"extension\":\"x\"}") && out.contains("\"teamNick\":\"Boss\""));
        assertTrue(out, out.contains("muteTeam 0") && out.contains("\"teamMessageNotifyType\":\"Mute\""));
        assertTrue(out, out.contains("queryTeamMember \"{\"account\":\"bob\"") && out.contains("\"teamNick\":\"B\"") && out.contains("queryTeamMember null"));
        // the owner may not quit; a kick and a leave arrive as notifications and member removals
        assertTrue(out, out.contains("quitTeam -1") && out.contains("removeMember 0") && out.contains("quitTeam 0"));
        assertTrue(out, out.contains("\"targets\":[\"carol\"],\"type\":\"KickMember\"") && out.contains("\"targets\":[\"bob\"],\"type\":\"LeaveTeam\""));
        // Event type 1 is expected with an object payload, unlike the list payloads of types 0 and
        // 2.
        assertTrue(out, out.contains("{\"eventType\":1,\"data\":\"{") && out.contains("isMyTeam false"));
        // transferTeam with quit true hands ownership to dave and takes the former owner out,
        // hence isMyTeam false. Dismissing afterwards makes searchTeam answer null.
        out = run(h, login("alice"), team("transferTeam", "\"account\":\"dave\",\"quit\":true"), team("isMyTeam", ""),
                login("dave"), team("queryTeamMember", "\"account\":\"dave\""), team("dismissTeam", ""), team("searchTeam", ""));
        assertTrue(out, out.contains("transferTeam \"[{\"account\":\"dave\"") && out.contains("isMyTeam false"));
        assertTrue(out, out.contains("\"targets\":[\"dave\"],\"type\":\"TransferOwner\"") && out.contains("\"teamMemberType\":\"Owner\""));
        assertTrue(out, out.contains("dismissTeam 0") && out.contains("searchTeam null"));
    }
}
