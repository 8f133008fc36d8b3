// Stand-in for the NetEase NIM SDK's system message store (no SDK class): every account's system
// messages, newest first, with unread flags and status; what SystemMessageService answers.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageServiceImpl implements SystemMessageService {
    public static final String RECEIVE = "sys.receive", UNREAD = "sys.unread";
    /**
     * Every account's system messages live here in one process, each list newest first, while the
     * SDK holds only the logged-in account's messages, which its server delivers.
     */
    private final Map<String, List<SystemMessage>> boxes = new HashMap<>();
    private long seq;

    public static SystemMessageServiceImpl get() {
        return (SystemMessageServiceImpl) NIMClient.getService(SystemMessageService.class);
    }

    private synchronized List<SystemMessage> box(String account) {
        return boxes.computeIfAbsent(account, k -> new ArrayList<>());
    }

    /** A new system message for an account, reported to it now or at its next login. */
    public synchronized void send(String to, SystemMessageType type, String from, String targetId, String content,
                                  Object attach) {
        // Message ids come from one counter shared by all accounts, starting at 1, rather than
        // from a server.
        SystemMessage m = new SystemMessage(++seq, type, from, targetId, content, attach);
        box(to).add(0, m);
        NimServer.notifyAccount(to, RECEIVE, m);
        NimServer.notifyAccount(to, UNREAD, unread(to, null));
    }

    /** Marks the open messages of that type, sender and target (in owner's box, or every box) as handled. */
    public synchronized void handled(String owner, SystemMessageType type, String from, String targetId,
                                     SystemMessageStatus status) {
        for (List<SystemMessage> list : owner == null ? boxes.values() : Collections.singletonList(box(owner))) {
            for (SystemMessage m : list) {
                if (m.getType() == type && m.getStatus() == SystemMessageStatus.init
                        && m.getFromAccount().equals(from) && m.getTargetId().equals(targetId)) {
                    m.setStatus(status);
                }
            }
        }
    }

    private synchronized List<SystemMessage> mine(List<SystemMessageType> types) {
        List<SystemMessage> out = new ArrayList<>();
        for (SystemMessage m : box(NimServer.current())) {
            if (types == null || types.contains(m.getType())) {
                out.add(m);
            }
        }
        return out;
    }

    private int unread(String account, List<SystemMessageType> types) {
        int n = 0;
        for (SystemMessage m : box(account)) {
            if (m.isUnread() && (types == null || types.contains(m.getType()))) {
                n++;
            }
        }
        return n;
    }

    private void unreadChanged() {
        NimServer.notify(UNREAD, unread(NimServer.current(), null));
    }

    @Override
    public InvocationFuture<List<SystemMessage>> querySystemMessages(int offset, int limit) {
        return querySystemMessageByType(null, offset, limit);
    }

    @Override
    public InvocationFuture<List<SystemMessage>> querySystemMessageByType(List<SystemMessageType> types, int offset, int limit) {
        List<SystemMessage> all = mine(types);
        int from = Math.max(0, Math.min(offset, all.size()));
        return NimServer.done(200, new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(0, limit)))));
    }

    @Override
    public synchronized int querySystemMessageUnreadCountBlock() {
        return unread(NimServer.current(), null);
    }

    @Override
    public synchronized int querySystemMessageUnreadCountByType(List<SystemMessageType> types) {
        return unread(NimServer.current(), types);
    }

    @Override
    public void resetSystemMessageUnreadCount() {
        resetSystemMessageUnreadCountByType(null);
    }

    @Override
    public synchronized void resetSystemMessageUnreadCountByType(List<SystemMessageType> types) {
        for (SystemMessage m : mine(types)) {
            m.setUnread(false);
        }
        unreadChanged();
    }

    @Override
    public synchronized void setSystemMessageRead(long messageId) {
        for (SystemMessage m : mine(null)) {
            if (m.getMessageId() == messageId && m.isUnread()) {
                m.setUnread(false);
                unreadChanged();
            }
        }
    }

    @Override
    public synchronized void setSystemMessageStatus(long messageId, SystemMessageStatus status) {
        for (SystemMessage m : mine(null)) {
            if (m.getMessageId() == messageId) {
                m.setStatus(status);
            }
        }
    }

    @Override
    public synchronized void deleteSystemMessage(long messageId) {
        box(NimServer.current()).removeIf(m -> m.getMessageId() == messageId);
        unreadChanged();
    }

    @Override
    public void clearSystemMessages() {
        clearSystemMessagesByType(Arrays.asList(SystemMessageType.values()));
    }

    @Override
    public synchronized void clearSystemMessagesByType(List<SystemMessageType> types) {
        box(NimServer.current()).removeIf(m -> types.contains(m.getType()));
        unreadChanged();
    }
}
