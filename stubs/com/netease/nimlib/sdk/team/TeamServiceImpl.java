// Stand-in for the NetEase NIM SDK's team service (no SDK class): the teams of the in-process
// server with their members, rules, pending applications and invitations; member changes go into
// the team session as notification messages, applications and invitations as system messages.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.SystemMessageServiceImpl;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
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
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeamServiceImpl implements TeamService {
    static final String TEAM_UPDATE = "team.update", TEAM_REMOVE = "team.remove",
            MEMBER_UPDATE = "team.memberUpdate", MEMBER_REMOVE = "team.memberRemove";
    // 801 team full, 802 no right, 803 no such team, 804 not a member, 808 application sent,
    // 809 already a member, 810 invitation sent, 404 no such application or invitation
    private static final int FULL = 801, NO_RIGHT = 802, NO_TEAM = 803, NOT_MEMBER = 804, APPLIED = 808,
            ALREADY_IN = 809, INVITED = 810, NOT_FOUND = 404;
    private final Map<String, Rec> teams = new LinkedHashMap<>();
    private long seq = 100000;

    public TeamServiceImpl() {
        NimServer.teams(id -> {
            Rec r = teams.get(id);
            return r == null ? null : new ArrayList<>(r.members.keySet());
        });
    }

    private static String me() {
        return NimServer.current();
    }

    private static <T> InvocationFuture<T> done(int code, T value) {
        return NimServer.done(code, code == 200 ? value : null);
    }

    private static List<String> one(String account) {
        return new ArrayList<>(Collections.singletonList(account));
    }

    private static SystemMessageServiceImpl sys() {
        return SystemMessageServiceImpl.get();
    }

    private static TeamMemberType role(Rec r, String account) {
        Mem m = r.members.get(account);
        return m == null ? null : m.type;
    }

    private static boolean manager(Rec r, String account) {
        TeamMemberType t = role(r, account);
        return t == TeamMemberType.Owner || t == TeamMemberType.Manager;
    }

    // 200 when the team exists and the logged-in account is a member (a manager when asked).
    private static int check(Rec r, boolean needManager) {
        if (r == null) {
            return NO_TEAM;
        }
        if (!r.members.containsKey(me())) {
            return NOT_MEMBER;
        }
        return needManager && !manager(r, me()) ? NO_RIGHT : 200;
    }

    private static List<TeamMember> copies(Iterable<Mem> members) {
        List<TeamMember> out = new ArrayList<>();
        for (Mem m : members) {
            out.add(m.copy());
        }
        return out;
    }

    private static void teamUpdated(Rec r) {
        for (String a : r.members.keySet()) {
            NimServer.notifyAccount(a, TEAM_UPDATE, new ArrayList<>(Collections.singletonList(r.view(a))));
        }
    }

    private static void membersUpdated(Rec r, List<Mem> changed) {
        List<TeamMember> list = copies(changed);
        for (String a : r.members.keySet()) {
            NimServer.notifyAccount(a, MEMBER_UPDATE, list);
        }
    }

    private static void join(Rec r, List<String> accounts, NotificationType note) {
        List<Mem> added = new ArrayList<>();
        for (String a : accounts) {
            if (!r.members.containsKey(a)) {
                NimServer.user(a);
                Mem m = new Mem(r.id, a, TeamMemberType.Normal);
                r.members.put(a, m);
                added.add(m);
            }
        }
        if (!added.isEmpty()) {
            NimServer.notice(r.id, new MemberChangeAttachment(note, accounts));
            teamUpdated(r);
            membersUpdated(r, added);
        }
    }

    // The notification goes out first, so the members who leave receive it too.
    private static void leave(Rec r, List<String> accounts, NotificationType note) {
        NimServer.notice(r.id, new MemberChangeAttachment(note, accounts));
        List<Mem> gone = new ArrayList<>();
        for (String a : accounts) {
            Mem m = r.members.remove(a);
            if (m != null) {
                gone.add(m);
                NimServer.notifyAccount(a, TEAM_REMOVE, r.view(a));
            }
        }
        List<TeamMember> list = copies(gone);
        for (String a : r.members.keySet()) {
            NimServer.notifyAccount(a, MEMBER_REMOVE, list);
        }
        teamUpdated(r);
    }

    // Adds the accounts at once (normal team, or no consent needed) or sends them invitations.
    private static int invite(Rec r, List<String> accounts, String postscript) {
        Set<String> fresh = new LinkedHashSet<>(accounts);
        fresh.removeAll(r.members.keySet());
        if (r.members.size() + fresh.size() > r.memberLimit) {
            return FULL;
        }
        if (r.type == TeamTypeEnum.Normal || r.beInvite == TeamBeInviteModeEnum.NoAuth) {
            join(r, new ArrayList<>(fresh), NotificationType.InviteMember);
            return 200;
        }
        for (String a : fresh) {
            NimServer.user(a);
            r.invites.put(a, me());
            sys().send(a, SystemMessageType.TeamInvite, me(), r.id, postscript, null);
        }
        return INVITED;
    }

    /**
     * Only these seven fields take effect; any other key, such as the team icon or extension,
     * falls through the switch and is dropped, whereas the SDK's createTeam and updateTeamFields
     * apply those too.
     */
    private static void apply(Rec r, Map<TeamFieldEnum, Serializable> fields) {
        for (Map.Entry<TeamFieldEnum, Serializable> e : fields.entrySet()) {
            Serializable v = e.getValue();
            switch (e.getKey()) {
                case Name: r.name = (String) v; break;
                case Introduce: r.introduce = (String) v; break;
                case Announcement: r.announcement = (String) v; break;
                case VerifyType: r.verify = (VerifyTypeEnum) v; break;
                case InviteMode: r.invite = (TeamInviteModeEnum) v; break;
                case BeInviteMode: r.beInvite = (TeamBeInviteModeEnum) v; break;
                case TeamUpdateMode: r.update = (TeamUpdateModeEnum) v; break;
            }
        }
    }

    @Override
    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                         String postscript, List<String> members) {
        Rec r = new Rec(String.valueOf(++seq), type, me());
        apply(r, fields);
        r.members.put(me(), new Mem(r.id, me(), TeamMemberType.Owner));
        teams.put(r.id, r);
        teamUpdated(r);
        if (members != null && invite(r, members, postscript) == FULL) {
            teams.remove(r.id);
            return done(FULL, null);
        }
        return done(200, new CreateTeamResult(r.view(me())));
    }

    @Override
    public List<Team> queryTeamListBlock() {
        return queryTeamListByIdBlock(new ArrayList<>(teams.keySet()));
    }

    @Override
    public List<Team> queryTeamListByIdBlock(List<String> ids) {
        List<Team> out = new ArrayList<>();
        for (String id : ids) {
            Rec r = teams.get(id);
            if (r != null && r.members.containsKey(me())) {
                out.add(r.view(me()));
            }
        }
        return out;
    }

    @Override
    public InvocationFuture<List<Team>> queryTeamListByType(TeamTypeEnum type) {
        List<Team> out = new ArrayList<>();
        for (Team t : queryTeamListBlock()) {
            if (t.getType() == type) {
                out.add(t);
            }
        }
        return done(200, out);
    }

    @Override
    public InvocationFuture<Team> searchTeam(String teamId) {
        Rec r = teams.get(teamId);
        return r == null ? done(NO_TEAM, null) : done(200, r.view(me()));
    }

    @Override
    public InvocationFuture<Team> applyJoinTeam(String teamId, String postscript) {
        Rec r = teams.get(teamId);
        if (r == null) {
            return done(NO_TEAM, null);
        }
        if (r.members.containsKey(me())) {
            return done(ALREADY_IN, null);
        }
        if (r.type == TeamTypeEnum.Normal || r.verify == VerifyTypeEnum.Private) {
            return done(NO_RIGHT, null);
        }
        if (r.members.size() >= r.memberLimit) {
            return done(FULL, null);
        }
        if (r.verify == VerifyTypeEnum.Free) {
            join(r, one(me()), NotificationType.PassTeamApply);
            return done(200, r.view(me()));
        }
        r.applies.add(me());
        for (Mem m : r.members.values()) {
            if (m.type != TeamMemberType.Normal) {
                sys().send(m.account, SystemMessageType.ApplyJoinTeam, me(), r.id, postscript, null);
            }
        }
        return done(APPLIED, null);
    }

    private InvocationFuture<Void> answerApply(String teamId, String account, String reason, boolean pass) {
        Rec r = teams.get(teamId);
        int code = check(r, true);
        if (code == 200 && !r.applies.contains(account)) {
            code = NOT_FOUND;
        } else if (code == 200 && pass && r.members.size() >= r.memberLimit) {
            code = FULL;
        }
        if (code != 200) {
            return done(code, null);
        }
        r.applies.remove(account);
        sys().handled(null, SystemMessageType.ApplyJoinTeam, account, teamId,
                pass ? SystemMessageStatus.passed : SystemMessageStatus.declined);
        if (pass) {
            join(r, one(account), NotificationType.PassTeamApply);
        } else {
            sys().send(account, SystemMessageType.RejectTeamApply, me(), teamId, reason, null);
        }
        return done(200, null);
    }

    @Override
    public InvocationFuture<Void> passApply(String teamId, String account) {
        return answerApply(teamId, account, null, true);
    }

    @Override
    public InvocationFuture<Void> rejectApply(String teamId, String account, String reason) {
        return answerApply(teamId, account, reason, false);
    }

    @Override
    public InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts) {
        Rec r = teams.get(teamId);
        int code = check(r, false);
        if (code == 200 && r.invite == TeamInviteModeEnum.Manager && !manager(r, me())) {
            code = NO_RIGHT;
        }
        if (code == 200) {
            code = invite(r, accounts, null);
        }
        return done(code, new ArrayList<>(accounts));
    }

    private InvocationFuture<Void> answerInvite(String teamId, String inviter, String reason, boolean accept) {
        Rec r = teams.get(teamId);
        int code = r == null ? NO_TEAM : inviter == null || !inviter.equals(r.invites.get(me())) ? NOT_FOUND
                : accept && r.members.size() >= r.memberLimit ? FULL : 200;
        if (code != 200) {
            return done(code, null);
        }
        r.invites.remove(me());
        sys().handled(me(), SystemMessageType.TeamInvite, inviter, teamId,
                accept ? SystemMessageStatus.passed : SystemMessageStatus.declined);
        if (accept) {
            join(r, one(me()), NotificationType.AcceptInvite);
        } else {
            sys().send(inviter, SystemMessageType.DeclineTeamInvite, me(), teamId, reason, null);
        }
        return done(200, null);
    }

    @Override
    public InvocationFuture<Void> acceptInvite(String teamId, String inviter) {
        return answerInvite(teamId, inviter, null, true);
    }

    @Override
    public InvocationFuture<Void> declineInvite(String teamId, String inviter, String reason) {
        return answerInvite(teamId, inviter, reason, false);
    }

    @Override
    public InvocationFuture<Void> removeMembers(String teamId, List<String> accounts) {
        Rec r = teams.get(teamId);
        int code = check(r, true);
        for (int i = 0; code == 200 && i < accounts.size(); i++) {
            TeamMemberType t = role(r, accounts.get(i));
            code = t == null ? NOT_MEMBER : t == TeamMemberType.Owner
                    || t == TeamMemberType.Manager && role(r, me()) != TeamMemberType.Owner ? NO_RIGHT : 200;
        }
        if (code == 200) {
            leave(r, accounts, NotificationType.KickMember);
        }
        return done(code, null);
    }

    @Override
    public InvocationFuture<Void> quitTeam(String teamId) {
        Rec r = teams.get(teamId);
        int code = check(r, false);
        if (code == 200 && role(r, me()) == TeamMemberType.Owner) {
            code = NO_RIGHT;
        }
        if (code == 200) {
            leave(r, one(me()), NotificationType.LeaveTeam);
        }
        return done(code, null);
    }

    @Override
    public InvocationFuture<List<TeamMember>> transferTeam(String teamId, String account, boolean quit) {
        Rec r = teams.get(teamId);
        int code = check(r, false);
        if (code == 200) {
            code = role(r, me()) != TeamMemberType.Owner ? NO_RIGHT
                    : role(r, account) == null || account.equals(me()) ? NOT_MEMBER : 200;
        }
        if (code != 200) {
            return done(code, null);
        }
        Mem old = r.members.get(me()), owner = r.members.get(account);
        old.type = TeamMemberType.Normal;
        owner.type = TeamMemberType.Owner;
        r.creator = account;
        List<Mem> changed = new ArrayList<>(Collections.singletonList(owner));
        if (!quit) {
            changed.add(old);
        }
        NimServer.notice(teamId, new MemberChangeAttachment(NotificationType.TransferOwner, one(account)));
        teamUpdated(r);
        membersUpdated(r, changed);
        if (quit) {
            leave(r, one(me()), NotificationType.LeaveTeam);
        }
        return done(200, copies(changed));
    }

    /**
     * No DismissTeam notification message goes into the team session here, and members learn of it
     * only through the TEAM_REMOVE observer call, while the SDK also delivers a DismissTeam
     * notification to the team.
     */
    @Override
    public InvocationFuture<Void> dismissTeam(String teamId) {
        Rec r = teams.get(teamId);
        int code = check(r, false);
        if (code == 200 && role(r, me()) != TeamMemberType.Owner) {
            code = NO_RIGHT;
        }
        if (code == 200) {
            teams.remove(teamId);
            List<String> all = new ArrayList<>(r.members.keySet());
            r.members.clear();
            for (String a : all) {
                NimServer.notifyAccount(a, TEAM_REMOVE, r.view(a));
            }
        }
        return done(code, null);
    }

    @Override
    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        Rec r = teams.get(teamId);
        int code = check(r, false);
        return done(code, code == 200 ? copies(r.members.values()) : null);
    }

    @Override
    public InvocationFuture<TeamMember> queryTeamMember(String teamId, String account) {
        Rec r = teams.get(teamId);
        Mem m = r == null ? null : r.members.get(account);
        return m == null ? done(r == null ? NO_TEAM : NOT_MEMBER, null) : done(200, m.copy());
    }

    private InvocationFuture<List<TeamMember>> managers(String teamId, List<String> accounts, boolean add) {
        Rec r = teams.get(teamId);
        int code = check(r, false);
        if (code == 200 && role(r, me()) != TeamMemberType.Owner) {
            code = NO_RIGHT;
        }
        for (int i = 0; code == 200 && i < accounts.size(); i++) {
            TeamMemberType t = role(r, accounts.get(i));
            code = t == null ? NOT_MEMBER : t == TeamMemberType.Owner ? NO_RIGHT : 200;
        }
        if (code != 200) {
            return done(code, null);
        }
        List<Mem> changed = new ArrayList<>();
        for (String a : accounts) {
            Mem m = r.members.get(a);
            m.type = add ? TeamMemberType.Manager : TeamMemberType.Normal;
            changed.add(m);
        }
        NimServer.notice(teamId, new MemberChangeAttachment(
                add ? NotificationType.AddTeamManager : NotificationType.RemoveTeamManager, accounts));
        membersUpdated(r, changed);
        return done(200, copies(changed));
    }

    @Override
    public InvocationFuture<List<TeamMember>> addManagers(String teamId, List<String> accounts) {
        return managers(teamId, accounts, true);
    }

    @Override
    public InvocationFuture<List<TeamMember>> removeManagers(String teamId, List<String> accounts) {
        return managers(teamId, accounts, false);
    }

    @Override
    public InvocationFuture<Void> muteTeamMember(String teamId, String account, boolean mute) {
        Rec r = teams.get(teamId);
        int code = check(r, true);
        if (code == 200) {
            TeamMemberType t = role(r, account);
            code = t == null ? NOT_MEMBER : t == TeamMemberType.Owner
                    || t == TeamMemberType.Manager && role(r, me()) != TeamMemberType.Owner ? NO_RIGHT : 200;
        }
        if (code == 200) {
            Mem m = r.members.get(account);
            m.mute = mute;
            NimServer.notice(teamId, new MemberChangeAttachment(NotificationType.MuteTeamMember, one(account)));
            membersUpdated(r, new ArrayList<>(Collections.singletonList(m)));
        }
        return done(code, null);
    }

    @Override
    public InvocationFuture<Void> muteAllTeamMember(String teamId, boolean mute) {
        Rec r = teams.get(teamId);
        int code = check(r, true);
        if (code == 200) {
            r.allMute = mute;
            teamUpdated(r);
        }
        return done(code, null);
    }

    @Override
    public List<TeamMember> queryMutedTeamMembers(String teamId) {
        Rec r = teams.get(teamId);
        List<Mem> muted = new ArrayList<>();
        for (Mem m : r == null ? Collections.<Mem>emptyList() : r.members.values()) {
            if (m.mute) {
                muted.add(m);
            }
        }
        return copies(muted);
    }

    /**
     * Fields change here without an UpdateTeam notification message in the session, unlike the
     * SDK, where such an update posts one to the team.
     */
    @Override
    public InvocationFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, Serializable> fields) {
        Rec r = teams.get(teamId);
        boolean rules = false;
        for (TeamFieldEnum f : fields.keySet()) {
            rules |= f != TeamFieldEnum.Name && f != TeamFieldEnum.Introduce && f != TeamFieldEnum.Announcement;
        }
        int code = check(r, rules || r != null && r.update == TeamUpdateModeEnum.Manager);
        if (code == 200) {
            apply(r, fields);
            teamUpdated(r);
        }
        return done(code, null);
    }

    @Override
    public InvocationFuture<Void> updateMemberNick(String teamId, String account, String nick) {
        Rec r = teams.get(teamId);
        int code = check(r, false);
        if (code == 200) {
            TeamMemberType t = role(r, account);
            code = t == null ? NOT_MEMBER : account.equals(me()) || role(r, me()) == TeamMemberType.Owner
                    || manager(r, me()) && t == TeamMemberType.Normal ? 200 : NO_RIGHT;
        }
        if (code == 200) {
            Mem m = r.members.get(account);
            m.nick = nick;
            membersUpdated(r, new ArrayList<>(Collections.singletonList(m)));
        }
        return done(code, null);
    }

    @Override
    public InvocationFuture<Void> updateMyTeamNick(String teamId, String nick) {
        return updateMemberNick(teamId, me(), nick);
    }

    @Override
    public InvocationFuture<Void> updateMyMemberExtension(String teamId, Map<String, Object> extension) {
        Rec r = teams.get(teamId);
        int code = check(r, false);
        if (code == 200) {
            Mem m = r.members.get(me());
            m.extension = new HashMap<>(extension);
            membersUpdated(r, new ArrayList<>(Collections.singletonList(m)));
        }
        return done(code, null);
    }

    @Override
    public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
        Rec r = teams.get(teamId);
        int code = check(r, false);
        if (code == 200) {
            r.notify.put(me(), notifyType);
            NimServer.notify(TEAM_UPDATE, new ArrayList<>(Collections.singletonList(r.view(me()))));
        }
        return done(code, null);
    }

    /** A team on the server; view(account) is the snapshot that account sees. */
    private static class Rec implements Team, Cloneable {
        final String id;
        final TeamTypeEnum type;
        final long createTime = System.currentTimeMillis();
        /**
         * Fixed at 200 for every team here, whereas the SDK reports each team's own member limit.
         */
        final int memberLimit = 200;
        String name, announcement, introduce, creator;
        VerifyTypeEnum verify;
        TeamInviteModeEnum invite;
        TeamBeInviteModeEnum beInvite;
        TeamUpdateModeEnum update;
        boolean allMute, my;
        int memberCount;
        TeamMessageNotifyTypeEnum notifyType;
        Map<String, Mem> members = new LinkedHashMap<>();
        Map<String, TeamMessageNotifyTypeEnum> notify = new HashMap<>();
        Map<String, String> invites = new HashMap<>();
        Set<String> applies = new LinkedHashSet<>();

        Rec(String id, TeamTypeEnum type, String creator) {
            this.id = id;
            this.type = type;
            this.creator = creator;
            boolean normal = type == TeamTypeEnum.Normal;
            verify = normal ? VerifyTypeEnum.Private : VerifyTypeEnum.Apply;
            invite = normal ? TeamInviteModeEnum.All : TeamInviteModeEnum.Manager;
            beInvite = normal ? TeamBeInviteModeEnum.NoAuth : TeamBeInviteModeEnum.NeedAuth;
            update = normal ? TeamUpdateModeEnum.All : TeamUpdateModeEnum.Manager;
        }

        Team view(String account) {
            try {
                Rec v = (Rec) clone();
                v.memberCount = members.size();
                v.my = members.containsKey(account);
                v.notifyType = notify.getOrDefault(account, TeamMessageNotifyTypeEnum.All);
                return v;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        public String getId() { return id; }
        public String getName() { return name; }
        /**
         * Icon, extension and server extension are always null here, while the SDK's Team returns
         * the values set for the team.
         */
        public String getIcon() { return null; }
        public TeamTypeEnum getType() { return type; }
        public String getAnnouncement() { return announcement; }
        public String getIntroduce() { return introduce; }
        public String getCreator() { return creator; }
        public long getCreateTime() { return createTime; }
        public int getMemberCount() { return memberCount; }
        public int getMemberLimit() { return memberLimit; }
        public String getExtension() { return null; }
        public String getExtServer() { return null; }
        public VerifyTypeEnum getVerifyType() { return verify; }
        public TeamInviteModeEnum getTeamInviteMode() { return invite; }
        public TeamBeInviteModeEnum getTeamBeInviteMode() { return beInvite; }
        public TeamUpdateModeEnum getTeamUpdateMode() { return update; }
        /**
         * Fixed at Manager here, while the SDK returns the mode configured for the team.
         */
        public TeamExtensionUpdateModeEnum getTeamExtensionUpdateMode() { return TeamExtensionUpdateModeEnum.Manager; }
        public boolean isAllMute() { return allMute; }
        public TeamAllMuteModeEnum getMuteMode() { return allMute ? TeamAllMuteModeEnum.MuteNormal : TeamAllMuteModeEnum.Cancel; }
        public boolean isMyTeam() { return my; }
        public TeamMessageNotifyTypeEnum getMessageNotifyType() { return notifyType; }
    }

    private static class Mem implements TeamMember, Cloneable {
        final String tid, account;
        final long joinTime = System.currentTimeMillis();
        TeamMemberType type;
        String nick;
        Map<String, Object> extension;
        boolean mute;

        Mem(String tid, String account, TeamMemberType type) {
            this.tid = tid;
            this.account = account;
            this.type = type;
        }

        Mem copy() {
            try {
                return (Mem) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        public String getTid() { return tid; }
        public String getAccount() { return account; }
        public TeamMemberType getType() { return type; }
        public String getTeamNick() { return nick; }
        public long getJoinTime() { return joinTime; }
        public Map<String, Object> getExtension() { return extension; }
        public boolean isMute() { return mute; }
    }
}
