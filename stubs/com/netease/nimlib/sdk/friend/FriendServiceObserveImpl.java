// Stand-in for the NetEase NIM SDK's FriendServiceObserve implementation: observers kept by the in-process server.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.model.BlackListChangedNotify;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.friend.model.MuteListChangedNotify;

/**
 * Registers observers with the in-process NimServer under the keys that FriendServiceImpl posts
 * to, instead of with the SDK's own service.
 */
public class FriendServiceObserveImpl implements FriendServiceObserve {
    @Override
    public void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean register) {
        NimServer.observe(FriendServiceImpl.FRIEND, observer, register);
    }

    @Override
    public void observeBlackListChangedNotify(Observer<BlackListChangedNotify> observer, boolean register) {
        NimServer.observe(FriendServiceImpl.BLACK, observer, register);
    }

    @Override
    public void observeMuteListChangedNotify(Observer<MuteListChangedNotify> observer, boolean register) {
        NimServer.observe(FriendServiceImpl.MUTE, observer, register);
    }
}
