// Stand-in for the NetEase NIM SDK's friend service (no SDK class): every account's friends (both
// ways), pending requests, blacklist and mute list on the in-process server; requests and answers
// reach the other account as AddFriend system messages.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.friend.model.BlackListChangedNotify;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.friend.model.MuteListChangedNotify;
import com.netease.nimlib.sdk.msg.SystemMessageServiceImpl;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds friends, pending verify requests, blacklists and mute lists in memory for every account on
 * the in-process server, not only the logged-in one as the SDK client does. Each call reads
 * NimServer.current() to pick the owner and answers with an already-finished future from
 * NimServer.done. Changes reach observers through NimServer.notifyAccount or NimServer.notify
 * under the keys FriendServiceObserveImpl registers. Every public method is synchronized, so all
 * accounts' maps change under one lock.
 */
public class FriendServiceImpl implements FriendService {
    static final String FRIEND = "friend.changed", BLACK = "friend.black", MUTE = "friend.mute";
    private static final int NOT_FOUND = 404, BAD_ARGUMENT = 414;
    /**
     * Keyed by owner account, then by friend account; the LinkedHashMap keeps the order in which
     * friends were added.
     */
    private final Map<String, Map<String, Friend>> friends = new HashMap<>();
    // account -> accounts whose verify requests it has not answered yet
    private final Map<String, Set<String>> requests = new HashMap<>();
    private final Map<String, Set<String>> black = new HashMap<>();
    private final Map<String, Set<String>> mute = new HashMap<>();

    private Map<String, Friend> of(String account) {
        return friends.computeIfAbsent(account, k -> new LinkedHashMap<>());
    }

    private static Set<String> set(Map<String, Set<String>> map, String account) {
        return map.computeIfAbsent(account, k -> new LinkedHashSet<>());
    }

    /**
     * putIfAbsent keeps an existing entry and its alias, yet both owners are still notified each
     * time.
     */
    private void befriend(String a, String b) {
        of(a).putIfAbsent(b, new Friend(b));
        of(b).putIfAbsent(a, new Friend(a));
        changed(a, of(a).get(b), null);
        changed(b, of(b).get(a), null);
    }

    private static void changed(String owner, Friend friend, String deleted) {
        NimServer.notifyAccount(owner, FRIEND, new FriendChangedNotify(
                friend == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(friend.copy())),
                deleted == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(deleted))));
    }

    private static void tell(String to, String from, AddFriendNotify.Event event, String msg) {
        SystemMessageServiceImpl.get().send(to, SystemMessageType.AddFriend, from, to, msg,
                new AddFriendNotify(from, event, msg));
    }

    @Override
    public synchronized InvocationFuture<Void> addFriend(AddFriendData data) {
        String me = NimServer.current(), other = data.getAccount();
        if (other == null || other.isEmpty() || other.equals(me)) {
            return NimServer.done(BAD_ARGUMENT, null);
        }
        NimServer.user(other);
        // Any verify type other than DIRECT_ADD, null included, is stored as a pending request for
        // the other account to answer.
        if (data.getVerifyType() == VerifyType.DIRECT_ADD) {
            befriend(me, other);
            tell(other, me, AddFriendNotify.Event.RECV_ADD_FRIEND_DIRECT, data.getMsg());
        } else {
            set(requests, other).add(me);
            tell(other, me, AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST, data.getMsg());
        }
        return NimServer.done(200, null);
    }

    @Override
    public synchronized InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree) {
        String me = NimServer.current();
        // An account that sent no pending request to the current user gives 404 here, before any
        // friend state changes.
        if (!set(requests, me).remove(account)) {
            return NimServer.done(NOT_FOUND, null);
        }
        if (agree) {
            befriend(me, account);
        }
        SystemMessageServiceImpl.get().handled(me, SystemMessageType.AddFriend, account, me,
                agree ? SystemMessageStatus.passed : SystemMessageStatus.declined);
        tell(account, me, agree ? AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND
                : AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND, null);
        return NimServer.done(200, null);
    }

    @Override
    public synchronized InvocationFuture<Void> deleteFriend(String account) {
        String me = NimServer.current();
        if (of(me).remove(account) == null) {
            return NimServer.done(NOT_FOUND, null);
        }
        of(account).remove(me);
        changed(me, null, account);
        changed(account, null, me);
        return NimServer.done(200, null);
    }

    @Override
    public synchronized InvocationFuture<Void> updateFriendFields(String account, Map<FriendFieldEnum, Object> fields) {
        Friend f = of(NimServer.current()).get(account);
        if (f == null) {
            return NimServer.done(NOT_FOUND, null);
        }
        // Only ALIAS is applied. Its value is stored through toString(), and a null value clears
        // the alias.
        if (fields.containsKey(FriendFieldEnum.ALIAS)) {
            Object alias = fields.get(FriendFieldEnum.ALIAS);
            f.setAlias(alias == null ? null : alias.toString());
        }
        changed(NimServer.current(), f, null);
        return NimServer.done(200, null);
    }

    @Override
    public synchronized List<Friend> getFriends() {
        List<Friend> out = new ArrayList<>();
        for (Friend f : of(NimServer.current()).values()) {
            out.add(f.copy());
        }
        return out;
    }

    @Override
    public synchronized Friend getFriendByAccount(String account) {
        Friend f = of(NimServer.current()).get(account);
        return f == null ? null : f.copy();
    }

    @Override
    public synchronized boolean isMyFriend(String account) {
        return of(NimServer.current()).containsKey(account);
    }

    @Override
    public synchronized InvocationFuture<Void> addToBlackList(String account) {
        return black(account, true);
    }

    @Override
    public synchronized InvocationFuture<Void> removeFromBlackList(String account) {
        return black(account, false);
    }

    private InvocationFuture<Void> black(String account, boolean add) {
        if (account == null || account.isEmpty()) {
            return NimServer.done(BAD_ARGUMENT, null);
        }
        Set<String> list = set(black, NimServer.current());
        // Adding an account that is already listed returns 200 without a notify. Removing one that
        // is absent returns 404.
        if (!(add ? list.add(account) : list.remove(account))) {
            return NimServer.done(add ? 200 : NOT_FOUND, null);
        }
        NimServer.user(account);
        List<String> one = new ArrayList<>(Collections.singletonList(account));
        NimServer.notify(BLACK, new BlackListChangedNotify(add ? one : new ArrayList<>(), add ? new ArrayList<>() : one));
        return NimServer.done(200, null);
    }

    @Override
    public synchronized List<String> getBlackList() {
        return new ArrayList<>(set(black, NimServer.current()));
    }

    @Override
    public synchronized boolean isInBlackList(String account) {
        return set(black, NimServer.current()).contains(account);
    }

    @Override
    public synchronized InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
        if (account == null || account.isEmpty()) {
            return NimServer.done(BAD_ARGUMENT, null);
        }
        NimServer.user(account);
        Set<String> list = set(mute, NimServer.current());
        // The mute list changes, and observers hear of it, only when the switch actually flips.
        if (notify ? list.remove(account) : list.add(account)) {
            NimServer.notify(MUTE, new MuteListChangedNotify(account, !notify));
        }
        return NimServer.done(200, null);
    }

    @Override
    public synchronized boolean isNeedMessageNotify(String account) {
        return !set(mute, NimServer.current()).contains(account);
    }

    @Override
    public synchronized List<String> getMuteList() {
        return new ArrayList<>(set(mute, NimServer.current()));
    }
}
