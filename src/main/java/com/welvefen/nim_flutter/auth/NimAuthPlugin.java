/*
 * Connects NIM authentication and user lookup to Flutter. One instance answers the auth method
 * channel and feeds an event channel. Its constructor builds three SDK observers and registers
 * them at once, and each observer serializes what it receives into an EventMessage JSON string
 * sent through the sink from onListen. Login replies only after the SDK's asynchronous result and
 * then saves the credentials that NimFlutterPlugin.getLoginInfo reads at SDK init; logout clears
 * them, and the observers are unregistered when the registrar's view is destroyed.
 */
package com.welvefen.nim_flutter.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public class NimAuthPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private static final String TAG = NimAuthPlugin.class.getSimpleName();

    private static final String METHOD_CHANNEL = "com.welvefen.nim_flutter/auth_method";
    private static final String EVENT_CHANNEL = "com.welvefen.nim_flutter/auth_event";
    private PluginRegistry.Registrar registrar;
    /**
     * Null until Dart listens; all three observers check it, so status changes that arrive before
     * a subscription are only logged.
     */
    private EventChannel.EventSink eventSink;

    /**
     * Built by initAuthMessageObservers and kept in fields, so unregistering passes the same
     * observer instances that were registered.
     */
    private Observer<List<OnlineClient>> onlineClientObserver;
    private Observer<StatusCode> statusCodeObserver;
    private Observer<LoginSyncStatus> loginSyncStatusObserver;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
        EventChannel event = new EventChannel(registrar.messenger(), EVENT_CHANNEL);
        NimAuthPlugin plugin = new NimAuthPlugin(registrar);
        channel.setMethodCallHandler(plugin);
        event.setStreamHandler(plugin);
        // 引擎销毁时注销观察者
        registrar.addViewDestroyListener(view -> {
            // Passing false removes the three observers that the constructor registered.
            plugin.registerNimAuthObserver(false);
            return false;
        });
    }

    /**
     * initAuthMessageObservers must run first, because registering before the fields are assigned
     * would hand null observers to the SDK.
     */
    private NimAuthPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
        // 初始化消息观察者
        initAuthMessageObservers();
        // 注册消息观察者
        registerNimAuthObserver(true);
    }
    
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "login":
                String account = call.argument("account");
                String token = call.argument("token");

                LoginInfo loginInfo = new LoginInfo(account, token);
                // login() is asynchronous. The reply and the stored credentials wait for its
                // outcome; status changes also arrive as ONLINE_STATUS events.
                NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new RequestCallbackWrapper<LoginInfo>() {
                    @Override
                    public void onResult(int code, LoginInfo info, Throwable throwable) {
                        if (code == 200) {
                            setLoginInfo(account, token);
                            result.success("登录成功");
                        } else {
                            result.error(String.valueOf(code), "登录失败", null);
                        }
                    }
                });
                // 登录后允许推送接收
                NIMClient.getService(MixPushService.class).enable(true);
                break;
            case "logout":
                // Logout does not wait for a result, and the stored credentials are cleared at
                // once, so the next NimFlutterPlugin.initNim finds none.
                NIMClient.getService(AuthService.class).logout();
                setLoginInfo(null, null);
                result.success("登出成功");
                break;
            case "loginStatus":
                result.success(NIMClient.getStatus().toString());
                break;
            case "getUserInfo":
                String userAccount = call.argument("account");
                // A synchronous lookup. An account that is not found yields a null reply rather
                // than an error; a found account is sent as NimUser JSON.
                NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(userAccount);
                if (userInfo != null) {
                    NimUser nimUser = new NimUser(userInfo);
                    result.success(new Gson().toJson(nimUser));
                } else {
                    result.success(null);
                }
                break;
            case "getUserInfoList":
                List<String> accounts =  call.<List<String>>argument("accounts");
                List<NimUserInfo> userInfoList = NIMClient.getService(UserService.class).getUserInfoList(accounts);
                if (userInfoList != null) {
                    List<NimUser> nimUsers = new ArrayList<>();
                    for (NimUserInfo nimUserInfo : userInfoList) {
                        // Null entries are dropped, so the JSON array can be shorter than the
                        // accounts list; a null list from the SDK is sent as a null reply.
                        if (nimUserInfo != null) {
                            NimUser nimUser = new NimUser(nimUserInfo);
                            nimUsers.add(nimUser);
                        }
                    }
                    result.success(new Gson().toJson(nimUsers));
                } else {
                    result.success(null);
                }
                break;
            case "fetchUserInfo":
                List<String> fetchAccounts = call.<List<String>>argument("accounts");
                // Asks the SDK asynchronously and replies from the callback. Any code other than
                // 200 replies null rather than an error, so Dart never sees the failure code.
                NIMClient.getService(UserService.class).fetchUserInfo(fetchAccounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                    @Override
                    public void onResult(int i, List<NimUserInfo> userInfos, Throwable throwable) {
                        if (i == 200) {
                            List<NimUser> nimUsers = new ArrayList<>();
                            for (NimUserInfo nimUserInfo : userInfos) {
                                if (nimUserInfo != null) {
                                    NimUser nimUser = new NimUser(nimUserInfo);
                                    nimUsers.add(nimUser);
                                }
                            }
                            result.success(new Gson().toJson(nimUsers));
                        } else {
                            result.success(null);
                        }
                    }
                });
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    // 存储登录账号信息
    public void setLoginInfo(String account, String token) {
        // Opened through the application context, so a login answered after the activity is gone
        // still stores. NimFlutterPlugin.getLoginInfo reads this same file and these keys at init.
        SharedPreferences preferences = registrar.context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Writing null removes the key, which is how logout clears the credentials; apply saves in
        // the background and reports no result.
        editor.putString("account", account);
        editor.putString("token", token);
        editor.apply();
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        // Only the most recent sink is kept, so events go to whichever listener subscribed last.
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        Log.e(TAG, "onCancel() called with: o = [" + o + "]");
    }

    // 初始化消息观察者
    private void initAuthMessageObservers() {
        onlineClientObserver = onlineClients -> {
            // A null or empty client list sends nothing to Dart but is still logged below.
            if (onlineClients != null && onlineClients.size() != 0) {
                if (eventSink != null) {
                    List<NimOnlineClient> onlineClientList = new ArrayList<>();
                    for (OnlineClient o : onlineClients) {
                        NimOnlineClient client = new NimOnlineClient(o);
                        onlineClientList.add(client);
                    }
                    Gson gson = new Gson();
                    // The client list is serialized to a JSON string first and then wrapped, so
                    // data holds JSON text inside the outer JSON: type 1 with an escaped array
                    // string.
                    EventMessage eventMessage = new EventMessage(MessageType.ONLINE_CLIENTS, gson.toJson(onlineClientList));
                    eventSink.success(gson.toJson(eventMessage));
                }
            }
            Log.w(TAG, new Gson().toJson(onlineClients));
        };

        statusCodeObserver = statusCode -> {
            if (eventSink != null) {
                // Connection status changes are sent as type 0, with the StatusCode name as data.
                EventMessage eventMessage = new EventMessage(MessageType.ONLINE_STATUS, statusCode.toString());
                eventSink.success(new Gson().toJson(eventMessage));
            }
            Log.i(TAG, statusCode.toString());
        };

        loginSyncStatusObserver = loginSyncStatus -> {
            if (eventSink != null) {
                // Sync status uses the same ONLINE_STATUS type, so Dart can tell it from
                // connection status only by the data string, which is the LoginSyncStatus name.
                EventMessage eventMessage = new EventMessage(MessageType.ONLINE_STATUS, loginSyncStatus.toString());
                eventSink.success(new Gson().toJson(eventMessage));
            }
            Log.w(TAG, loginSyncStatus.toString());
        };
    }

    // 注册消息 / 数据同步结果观察者开关
    private void registerNimAuthObserver(boolean b) {
        // b is true to start observing and false to stop; all three observers are registered or
        // removed together.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusCodeObserver, b);
        // 其他端登录状态观察者
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(onlineClientObserver, b);
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncStatusObserver, b);
    }

    /**
     * Only ordinals reach Dart, through EventMessage.type, so ONLINE_STATUS is 0 and
     * ONLINE_CLIENTS is 1; reordering the constants changes what Dart receives.
     */
    private enum MessageType {
        // 在线状态
        ONLINE_STATUS,
        // 其他端登录状态
        ONLINE_CLIENTS
    }

    /**
     * Gson serializes both fields by name, giving the keys "type" (the ordinal) and "data" (a
     * string); renaming a field renames the JSON key Dart reads.
     */
    class EventMessage {

        private int type;
        private String data;

        EventMessage(MessageType type, String data) {
            this.type = type.ordinal();
            this.data = data;
        }

    }

    /**
     * A snapshot of one other logged-in client. Gson emits os, type, loginTime, ip and customTag
     * as JSON keys, so renaming any of these fields changes the JSON.
     */
    class NimOnlineClient {

        private String os;
        private int type;
        private long loginTime;
        private String ip;
        private String customTag;

        NimOnlineClient(OnlineClient onlineClient) {
            this.os = onlineClient.getOs();
            this.type = onlineClient.getClientType();
            this.loginTime = onlineClient.getLoginTime();
            this.ip = onlineClient.getClientIp();
            this.customTag = onlineClient.getCustomTag();
        }

    }
}
