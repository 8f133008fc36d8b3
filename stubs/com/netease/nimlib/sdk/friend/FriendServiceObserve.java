// Stand-in for the NetEase NIM SDK's FriendServiceObserve: friend, blacklist and mute list change observers.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.model.BlackListChangedNotify;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.friend.model.MuteListChangedNotify;

public interface FriendServiceObserve {
    void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean register);
    void observeBlackListChangedNotify(Observer<BlackListChangedNotify> observer, boolean register);
    void observeMuteListChangedNotify(Observer<MuteListChangedNotify> observer, boolean register);
}
