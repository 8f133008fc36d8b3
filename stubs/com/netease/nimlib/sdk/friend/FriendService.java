// Stand-in for the NetEase NIM SDK's FriendService: friends, blacklist and mute list of the logged-in account.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.List;
import java.util.Map;

/**
 * Declares only part of the SDK's friend calls. In this stub, FriendServiceImpl answers them from
 * in-memory state.
 */
public interface FriendService {
    InvocationFuture<Void> addFriend(AddFriendData data);
    InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree);
    InvocationFuture<Void> deleteFriend(String account);
    InvocationFuture<Void> updateFriendFields(String account, Map<FriendFieldEnum, Object> fields);
    List<Friend> getFriends();
    Friend getFriendByAccount(String account);
    boolean isMyFriend(String account);
    InvocationFuture<Void> addToBlackList(String account);
    InvocationFuture<Void> removeFromBlackList(String account);
    List<String> getBlackList();
    boolean isInBlackList(String account);
    InvocationFuture<Void> setMessageNotify(String account, boolean notify);
    boolean isNeedMessageNotify(String account);
    List<String> getMuteList();
}
