// Stand-in for the NetEase NIM SDK's MsgService: the logged-in account's side of the in-process
// service: sending (delivered to the other side by NimServer.deliver), history queries and
// searches, revoke, receipts, attachments and recent contacts.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_ALL = "all";
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";
    private static final long REVOKE_LIMIT = 2 * 60 * 1000;

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimServer.parser = parser;
    }

    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        String me = NimServer.current();
        if (me == null) {
            return NimServer.done(403, null);
        }
        List<IMMessage> local = NimServer.history(me, msg.getSessionId(), msg.getSessionType());
        if (resend && msg.getFromAccount() != null) {
            if (msg.getStatus() != MsgStatusEnum.fail) {
                // Already delivered: the service keeps one copy per uuid.
                return NimServer.done(200, null);
            }
            local.remove(msg);
        }
        msg.send(me, NimServer.user(me).getName());
        // In this stub, delivery to the other account happens inside this call, so the returned
        // code is already final. The SDK sends the message through the NIM server over the network
        // and reports the result later.
        int code = msg.getAttachment() instanceof FileAttachment && !((FileAttachment) msg.getAttachment()).upload()
                ? 414 : NimServer.deliver(msg);
        if (code == 200) {
            msg.setAttachStatus(msg.getAttachment() instanceof FileAttachment ? AttachStatusEnum.transferred : AttachStatusEnum.def);
        } else {
            // A failed message stays in the sender's history, to be sent again.
            msg.setStatus(MsgStatusEnum.fail);
            local.add(msg);
            contact(me, msg).update(msg);
        }
        NimServer.notify(NimServer.MSG_STATUS, msg);
        return NimServer.done(code, null);
    }

    private static RecentContact contact(String account, IMMessage m) {
        return NimServer.contacts(account).computeIfAbsent(NimServer.key(m.getSessionId(), m.getSessionType()),
                k -> new RecentContact(m.getSessionId(), m.getSessionType(), 0, m.getTime()));
    }

    private static String me() {
        return NimServer.current() == null ? "" : NimServer.current();
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> found = new ArrayList<>();
        for (String uuid : uuids) {
            for (List<IMMessage> history : NimServer.histories(me())) {
                for (IMMessage m : history) {
                    if (m.getUuid().equals(uuid)) {
                        found.add(m);
                    }
                }
            }
        }
        return found;
    }

    public InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
        return NimServer.done(200, queryMessageListByUuidBlock(uuids));
    }

    public InvocationFuture<Void> revokeMessage(IMMessage msg) {
        String me = NimServer.current();
        if (me == null || !me.equals(msg.getFromAccount()) || msg.getStatus() != MsgStatusEnum.success) {
            return NimServer.done(403, null);
        }
        if (System.currentTimeMillis() - msg.getTime() > REVOKE_LIMIT) {
            return NimServer.done(508, null);
        }
        for (Map.Entry<String, IMMessage> copy : NimServer.copies(msg.getUuid()).entrySet()) {
            remove(copy.getKey(), copy.getValue());
            if (!copy.getKey().equals(me)) {
                NimServer.notifyAccount(copy.getKey(), NimServer.REVOKE, new RevokeMsgNotification(copy.getValue(), me));
            }
        }
        return NimServer.done(200, null);
    }

    // Takes a message out of an account's history; the contact then shows the last one left.
    private static void remove(String account, IMMessage m) {
        List<IMMessage> history = NimServer.history(account, m.getSessionId(), m.getSessionType());
        history.remove(m);
        RecentContact contact = NimServer.contacts(account).get(NimServer.key(m.getSessionId(), m.getSessionType()));
        if (contact != null && m.getUuid().equals(contact.getRecentMessageId())) {
            contact.update(history.isEmpty() ? null : history.get(history.size() - 1));
            if (account.equals(NimServer.current())) {
                NimServer.notify(NimServer.RECENT, new ArrayList<>(Collections.singletonList(contact.copy())));
            }
        }
    }

    // Tells the sender that this account has read the P2P session up to msg.
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage msg) {
        String me = NimServer.current();
        if (me == null || msg.getSessionType() != SessionTypeEnum.P2P || msg.getDirect() != MsgDirectionEnum.In
                || !msg.getSessionId().equals(sessionId)) {
            return NimServer.done(414, null);
        }
        for (IMMessage m : NimServer.history(sessionId, me, SessionTypeEnum.P2P)) {
            if (m.getDirect() == MsgDirectionEnum.Out && m.getTime() <= msg.getTime()) {
                m.setRemoteRead(true);
            }
        }
        NimServer.notifyAccount(sessionId, NimServer.RECEIPT,
                new ArrayList<>(Collections.singletonList(new MessageReceipt(me, msg.getTime()))));
        return NimServer.done(200, null);
    }

    // Up to limit messages of the anchor's session, walking away from the anchor (QUERY_OLD: newest
    // first) and stopping at toTime (0: no bound); types null takes every type.
    private static List<IMMessage> walk(IMMessage anchor, QueryDirectionEnum direction, long toTime, int limit,
                                        Collection<MsgTypeEnum> types) {
        List<IMMessage> history = NimServer.history(me(), anchor.getSessionId(), anchor.getSessionType());
        int at = history.indexOf(anchor);
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<IMMessage> out = new ArrayList<>();
        int i = at >= 0 ? at + (old ? -1 : 1) : (old ? history.size() - 1 : 0);
        for (; i >= 0 && i < history.size() && out.size() < limit; i += old ? -1 : 1) {
            IMMessage m = history.get(i);
            if (at < 0 && (old ? m.getTime() > anchor.getTime() : m.getTime() < anchor.getTime())) {
                continue;
            }
            if (toTime > 0 && (old ? m.getTime() < toTime : m.getTime() > toTime)) {
                break;
            }
            if (types == null || types.contains(m.getMsgType())) {
                out.add(m);
            }
        }
        return out;
    }

    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<IMMessage> list = walk(anchor, direction, 0, limit, null);
        // History order is time order, also for messages stamped in the same millisecond.
        if (direction == QueryDirectionEnum.QUERY_OLD) {
            Collections.reverse(list);
        }
        if (!asc) {
            Collections.reverse(list);
        }
        return NimServer.done(200, list);
    }

    public InvocationFuture<List<IMMessage>> queryMessageListByTypes(List<MsgTypeEnum> types, IMMessage anchor, long toTime,
                                                                     QueryDirectionEnum direction, int limit, boolean persist) {
        return NimServer.done(200, walk(anchor, direction, toTime, limit, types));
    }

    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        // In this stub, persist is ignored and the messages come from the same shared history that
        // local queries read. In the SDK, persist chooses whether the pulled messages are saved to
        // the local database.
        return NimServer.done(200, walk(anchor, QueryDirectionEnum.QUERY_OLD, 0, limit, null));
    }

    public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit,
                                                                  QueryDirectionEnum direction, boolean persist) {
        // As in pullMessageHistory, persist is ignored in this stub.
        return NimServer.done(200, walk(anchor, direction, toTime, limit, null));
    }

    public InvocationFuture<List<IMMessage>> pullMessageHistoryExType(IMMessage anchor, long toTime, int limit,
                                                                      QueryDirectionEnum direction, MsgTypeEnum[] types) {
        return NimServer.done(200, walk(anchor, direction, toTime, limit, Arrays.asList(types)));
    }

    private static boolean matches(IMMessage m, String keyword, List<String> fromAccounts) {
        return m.getContent() != null && m.getContent().toLowerCase().contains(keyword.toLowerCase())
                && (fromAccounts == null || fromAccounts.isEmpty() || fromAccounts.contains(m.getFromAccount()));
    }

    // Messages of the anchor's session older than the anchor whose text holds the keyword, newest first.
    public InvocationFuture<List<IMMessage>> searchMessageHistory(String keyword, List<String> fromAccounts, IMMessage anchor, int limit) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage m : walk(anchor, QueryDirectionEnum.QUERY_OLD, 0, Integer.MAX_VALUE, null)) {
            if (found.size() < limit && matches(m, keyword, fromAccounts)) {
                found.add(m);
            }
        }
        return NimServer.done(200, found);
    }

    // Every session's messages up to time (0: any) whose text holds the keyword, newest first.
    public InvocationFuture<List<IMMessage>> searchAllMessageHistory(String keyword, List<String> fromAccounts, long time, int limit) {
        List<IMMessage> found = new ArrayList<>();
        for (List<IMMessage> history : NimServer.histories(me())) {
            for (int i = history.size() - 1; i >= 0; i--) {
                IMMessage m = history.get(i);
                if ((time <= 0 || m.getTime() <= time) && matches(m, keyword, fromAccounts)) {
                    found.add(m);
                }
            }
        }
        found.sort(Comparator.comparingLong(IMMessage::getTime).reversed());
        return NimServer.done(200, new ArrayList<>(found.subList(0, Math.min(limit, found.size()))));
    }

    public void deleteChattingHistory(IMMessage msg) {
        remove(me(), msg);
    }

    public void clearChattingHistory(String sessionId, SessionTypeEnum type) {
        NimServer.history(me(), sessionId, type).clear();
        RecentContact contact = NimServer.contacts(me()).get(NimServer.key(sessionId, type));
        if (contact != null) {
            contact.update(null);
        }
    }

    public void updateIMMessage(IMMessage msg) {
        List<IMMessage> history = NimServer.history(me(), msg.getSessionId(), msg.getSessionType());
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).getUuid().equals(msg.getUuid())) {
                history.set(i, msg);
            }
        }
    }

    // Fetches the attachment from the service's store into the storage root.
    public InvocationFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
        if (!(msg.getAttachment() instanceof FileAttachment)) {
            return NimServer.done(414, null);
        }
        msg.setAttachStatus(AttachStatusEnum.transferring);
        long size = ((FileAttachment) msg.getAttachment()).download(msg.getMsgType() == MsgTypeEnum.file ? "file" : msg.getMsgType().name(), thumb);
        if (size < 0) {
            msg.setAttachStatus(AttachStatusEnum.fail);
            NimServer.notify(NimServer.MSG_STATUS, msg);
            return NimServer.done(404, null);
        }
        msg.setAttachStatus(AttachStatusEnum.transferred);
        // In this stub, progress is reported once, only after the whole file is in place, with the
        // transferred size equal to the total. The SDK reports progress repeatedly while the
        // transfer runs.
        NimServer.notify(NimServer.PROGRESS, new AttachmentProgress(msg.getUuid(), size, size));
        NimServer.notify(NimServer.MSG_STATUS, msg);
        return NimServer.done(200, null);
    }

    // Newest first.
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list = new ArrayList<>();
        for (RecentContact c : NimServer.contacts(me()).values()) {
            list.add(c.copy());
        }
        list.sort(Comparator.comparingLong(RecentContact::getTime).reversed());
        return NimServer.done(200, list);
    }

    public RecentContact queryRecentContact(String contactId, SessionTypeEnum type) {
        RecentContact c = NimServer.contacts(me()).get(NimServer.key(contactId, type));
        return c == null ? null : c.copy();
    }

    public RecentContact createEmptyRecentContact(String contactId, SessionTypeEnum type, long tag, long time, boolean saveToDB) {
        if (NimServer.current() == null) {
            return null;
        }
        Map<String, RecentContact> contacts = NimServer.contacts(me());
        RecentContact c = contacts.get(NimServer.key(contactId, type));
        if (c == null) {
            if (type == SessionTypeEnum.P2P) {
                NimServer.user(contactId);
            }
            c = new RecentContact(contactId, type, tag, time);
            contacts.put(NimServer.key(contactId, type), c);
            NimServer.notify(NimServer.RECENT, new ArrayList<>(Collections.singletonList(c.copy())));
        }
        return c.copy();
    }

    public void updateRecentAndNotify(RecentContact contact) {
        if (contact == null || NimServer.current() == null) {
            return;
        }
        NimServer.contacts(me()).put(NimServer.key(contact.getContactId(), contact.getSessionType()), contact.copy());
        NimServer.notify(NimServer.RECENT, new ArrayList<>(Collections.singletonList(contact.copy())));
    }

    public void deleteRecentContact2(String contactId, SessionTypeEnum type) {
        RecentContact c = NimServer.contacts(me()).remove(NimServer.key(contactId, type));
        if (c != null) {
            NimServer.notify(NimServer.RECENT_DELETED, c);
        }
    }

    public void clearUnreadCount(String contactId, SessionTypeEnum type) {
        RecentContact c = NimServer.contacts(me()).get(NimServer.key(contactId, type));
        if (c != null && c.getUnreadCount() > 0) {
            c.clearUnread();
            NimServer.notify(NimServer.RECENT, new ArrayList<>(Collections.singletonList(c.copy())));
        }
    }

    public int getTotalUnreadCount() {
        int total = 0;
        for (RecentContact c : NimServer.contacts(me()).values()) {
            total += c.getUnreadCount();
        }
        return total;
    }

    // The session on screen gathers no unread count ("all": the list is on screen; "": none).
    public void setChattingAccount(String account, SessionTypeEnum type) {
        NimServer.chatting(account, type);
        if (type == SessionTypeEnum.P2P || type == SessionTypeEnum.Team) {
            clearUnreadCount(account, type);
        }
    }
}
