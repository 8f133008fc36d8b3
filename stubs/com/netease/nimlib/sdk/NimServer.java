// Stand-in for the NetEase NIM SDK's server side (no SDK class): the in-process messaging service
// shared by every account, plus the client state of the one logged-in account.
//
// How the other stand-in parts (friend, team, system messages) build on it:
// - NIMClient.getService(api) gives one instance per device: the object passed to
//   register(api, impl), else `new api()` when api is a concrete class, else a new instance of the
//   class named api's full name + "Impl" (public no-argument constructor).
// - NIMClient.init starts a new process: it clears the client state (observers, login, status);
//   on another device (a new application) it also clears the server's data (services, users,
//   histories, state(...) entries). Keep server data in service instances or in
//   state(key, maker), never in statics of your own, so each device begins empty.
// - current(): the logged-in account (null when none). user(a): a's record, created when first
//   named; knownUser(a): null for an account never named. An account's first login sets its
//   token; later logins must give the same one.
// - post(r) runs r on the main looper. done(code, value) is a call object whose callback answers
//   on the main looper (200 -> onSuccess(value), else onFailed(code)).
// - observe(key, o, register) / notify(key, event): observers by key; notify posts, and the
//   observers registered when it runs get the event. notifyAccount(account, key, event) notifies
//   now when that account is logged in, else keeps the event until its next login (after sync).
// - Every account acts as if on its own device: events for an account that is not logged in
//   (received messages, revokes, receipts) wait for its next login; the session it had on screen
//   (setChattingAccount) stays until then.
// - teams(f): how a team id maps to its member accounts (f returns null for no such team).
//   deliver(msg) stores a message (from msg.getFromAccount()) in its session for the sender and
//   every receiver (P2P: the other account; team: the members), updates their recent contacts and
//   unread counts, and sends each receiver the receive event (notifyAccount); the logged-in
//   account also gets the recent-contact event.
//   Notification messages reach every member (operator included) as received messages.
//   notice(teamId, attachment) builds such a notification from current() and delivers it.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

public final class NimServer {
    public static final String STATUS = "auth.status", SYNC = "auth.sync", OTHER_CLIENTS = "auth.clients";
    public static final String RECEIVE = "msg.receive", MSG_STATUS = "msg.status", RECENT = "msg.recent",
            RECENT_DELETED = "msg.recentDeleted", REVOKE = "msg.revoke", RECEIPT = "msg.receipt",
            PROGRESS = "msg.progress";

    private static final Map<String, Object> state = new HashMap<>();
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static final Map<String, List<Observer<?>>> observers = new HashMap<>();
    private static final Map<String, NimUserInfo> users = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, List<Object[]>> inbox = new HashMap<>();
    private static final Map<String, List<IMMessage>> histories = new HashMap<>();
    private static final Map<String, Map<String, RecentContact>> contacts = new HashMap<>();
    private static Function<String, Collection<String>> teams;
    private static String current;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static SDKOptions options = new SDKOptions();
    public static MsgAttachmentParser parser;
    private static final Map<String, String> chatting = new HashMap<>();
    public static boolean pushEnabled;
    private static Object device;

    private NimServer() {
    }

    // A new process: the client state of the last one is gone. The server's data (services,
    // users, histories, state(...) entries) stays for a new process on the same device, and is new
    // for another device (each test's application).
    static void reset(SDKOptions opts, Object device) {
        if (device != NimServer.device) {
            NimServer.device = device;
            state.clear();
            services.clear();
            users.clear();
            tokens.clear();
            inbox.clear();
            histories.clear();
            contacts.clear();
            chatting.clear();
            teams = null;
        }
        observers.clear();
        current = null;
        status = StatusCode.UNLOGIN;
        options = opts == null ? new SDKOptions() : opts;
        parser = null;
        pushEnabled = false;
    }

    public static void register(Class<?> api, Object impl) {
        services.put(api, impl);
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> T service(Class<T> api) {
        Object s = services.get(api);
        if (s == null) {
            try {
                Class<?> c = api.isInterface() ? Class.forName(api.getName() + "Impl") : api;
                s = c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service " + api.getName(), e);
            }
            services.put(api, s);
        }
        return (T) s;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T state(String key, Supplier<T> maker) {
        return (T) state.computeIfAbsent(key, k -> maker.get());
    }

    public static String current() {
        return current;
    }

    public static synchronized NimUserInfo user(String account) {
        return users.computeIfAbsent(account, NimUserInfo::new);
    }

    public static synchronized NimUserInfo knownUser(String account) {
        return users.get(account);
    }

    public static File root() {
        return new File(options.sdkStorageRootPath == null ? "." : options.sdkStorageRootPath);
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static <T> InvocationFuture<T> done(int code, T value) {
        return callback -> post(() -> {
            if (code == 200) {
                callback.onSuccess(value);
            } else {
                callback.onFailed(code);
            }
        });
    }

    public static synchronized <T> void observe(String key, Observer<T> o, boolean register) {
        List<Observer<?>> list = observers.computeIfAbsent(key, k -> new ArrayList<>());
        list.remove(o);
        if (register) {
            list.add(o);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void notify(String key, T event) {
        post(() -> {
            List<Observer<?>> list;
            synchronized (NimServer.class) {
                list = new ArrayList<>(observers.getOrDefault(key, Collections.emptyList()));
            }
            for (Observer<?> o : list) {
                ((Observer<T>) o).onEvent(event);
            }
        });
    }

    public static synchronized void notifyAccount(String account, String key, Object event) {
        if (account != null && account.equals(current)) {
            notify(key, event);
        } else {
            inbox.computeIfAbsent(account, k -> new ArrayList<>()).add(new Object[]{key, event});
        }
    }

    public static StatusCode status() {
        return status;
    }

    private static void status(StatusCode s) {
        status = s;
        notify(STATUS, s);
    }

    public static void login(LoginInfo info) {
        post(() -> {
            status(StatusCode.CONNECTING);
            status(StatusCode.LOGINING);
            String account = info == null ? null : info.getAccount();
            String token = info == null ? null : info.getToken();
            if (account == null || account.isEmpty() || token == null || token.isEmpty()
                    || !token.equals(tokens.computeIfAbsent(account, k -> token))) {
                current = null;
                status(StatusCode.PWD_ERROR);
                return;
            }
            current = account;
            chatting.remove(account);
            user(account);
            status(StatusCode.LOGINED);
            notify(SYNC, LoginSyncStatus.BEGIN_SYNC);
            notify(SYNC, LoginSyncStatus.SYNC_COMPLETED);
            List<Object[]> kept = inbox.remove(account);
            if (kept != null) {
                for (Object[] e : kept) {
                    notify((String) e[0], e[1]);
                }
            }
        });
    }

    public static void logout() {
        current = null;
        status(StatusCode.UNLOGIN);
    }

    // The session the logged-in account has on screen: it gathers no unread count there. A login
    // starts with none.
    public static synchronized void chatting(String sessionId, SessionTypeEnum type) {
        chatting.put(current, key(sessionId, type));
    }

    public static void teams(Function<String, Collection<String>> members) {
        teams = members;
    }

    // The logged-in account's history of one session, oldest first.
    public static synchronized List<IMMessage> history(String account, String sessionId, SessionTypeEnum type) {
        return histories.computeIfAbsent(account + "|" + type + "|" + sessionId, k -> new ArrayList<>());
    }

    // Every session history of an account.
    public static synchronized List<List<IMMessage>> histories(String account) {
        List<List<IMMessage>> all = new ArrayList<>();
        for (Map.Entry<String, List<IMMessage>> e : histories.entrySet()) {
            if (e.getKey().startsWith(account + "|")) {
                all.add(e.getValue());
            }
        }
        return all;
    }

    public static synchronized Map<String, RecentContact> contacts(String account) {
        return contacts.computeIfAbsent(account, k -> new LinkedHashMap<>());
    }

    public static String key(String sessionId, SessionTypeEnum type) {
        return type + "|" + sessionId;
    }

    // Every account's copy of one message (by uuid), by account.
    public static synchronized Map<String, IMMessage> copies(String uuid) {
        Map<String, IMMessage> all = new LinkedHashMap<>();
        for (Map.Entry<String, List<IMMessage>> e : histories.entrySet()) {
            for (IMMessage m : e.getValue()) {
                if (m.getUuid().equals(uuid)) {
                    all.put(e.getKey().substring(0, e.getKey().indexOf('|')), m);
                }
            }
        }
        return all;
    }

    public static synchronized int deliver(IMMessage msg) {
        String from = msg.getFromAccount();
        boolean notice = msg.getMsgType() == MsgTypeEnum.notification;
        Set<String> to = new LinkedHashSet<>();
        to.add(from);
        if (msg.getSessionType() == SessionTypeEnum.Team) {
            Collection<String> members = teams == null ? null : teams.apply(msg.getSessionId());
            if (members == null) {
                return 803;
            }
            if (!notice && !members.contains(from)) {
                return 802;
            }
            to.addAll(members);
        } else {
            user(msg.getSessionId());
            to.add(msg.getSessionId());
        }
        msg.setStatus(MsgStatusEnum.success);
        for (String account : to) {
            IMMessage copy = account.equals(from) && !notice ? msg : msg.copyFor(account, parser);
            history(account, copy.getSessionId(), copy.getSessionType()).add(copy);
            RecentContact contact = contacts(account).computeIfAbsent(key(copy.getSessionId(), copy.getSessionType()),
                    k -> new RecentContact(copy.getSessionId(), copy.getSessionType(), 0, copy.getTime()));
            contact.update(copy);
            boolean onScreen = key(copy.getSessionId(), copy.getSessionType()).equals(chatting.get(account));
            if (!account.equals(from) && !onScreen && (copy.getConfig() == null || copy.getConfig().enableUnreadCount)) {
                contact.addUnread();
            }
            if (copy.getDirect() == MsgDirectionEnum.In) {
                notifyAccount(account, RECEIVE, new ArrayList<>(Collections.singletonList(copy)));
            }
            if (account.equals(current)) {
                notify(RECENT, new ArrayList<>(Collections.singletonList(contact.copy())));
            }
        }
        return 200;
    }

    public static int notice(String teamId, MsgAttachment attachment) {
        IMMessage m = new IMMessage(teamId, SessionTypeEnum.Team, MsgTypeEnum.notification, null, attachment);
        m.send(current, user(current).getName());
        return deliver(m);
    }
}
