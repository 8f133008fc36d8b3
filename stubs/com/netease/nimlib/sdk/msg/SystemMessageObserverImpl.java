// Stand-in for the NetEase NIM SDK's SystemMessageObserver implementation: observers kept by the in-process server.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

public class SystemMessageObserverImpl implements SystemMessageObserver {
    @Override
    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        NimServer.observe(SystemMessageServiceImpl.RECEIVE, observer, register);
    }

    @Override
    public void observeUnreadCountChange(Observer<Integer> observer, boolean register) {
        NimServer.observe(SystemMessageServiceImpl.UNREAD, observer, register);
    }
}
