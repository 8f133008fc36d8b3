/*
 * Bridges the NIM friend service to Flutter. A method channel answers calls that query or change
 * friends, the blacklist and the mute list, and an event channel pushes the SDK's change
 * notifications to Dart. One instance serves both channels and holds the event sink that onListen
 * stores and the three observers read. The observers are built and registered with the SDK when
 * the instance is created, and unregistered from a view-destroy listener. Queries answer at once,
 * often with Gson-made JSON text, while changes answer later through one shared callback.
 */
package com.welvefen.nim_flutter.friend;

import android.util.Log;

import com.welvefen.nim_flutter.auth.NimUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.BlackListChangedNotify;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.friend.model.MuteListChangedNotify;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NimFriendPlugin implements MethodCallHandler, StreamHandler {

    private static final String TAG = NimFriendPlugin.class.getSimpleName();
    private static final String METHOD_CHANNEL = "com.welvefen.nim_flutter/friend_method";
    private static final String EVENT_CHANNEL = "com.welvefen.nim_flutter/friend_event";
    /**
     * Set by onListen; until then every observer drops its notification, because each one checks
     * this for null first.
     */
    private EventSink eventSink;
    private Registrar registrar;

    /**
     * Built once in initFriendMessageObservers and kept in fields, so unregistering can hand the
     * SDK the very instances it registered.
     */
    private Observer<FriendChangedNotify> friendChangedNotifyObserver;
    private Observer<BlackListChangedNotify> blackListChangedNotifyObserver;
    private Observer<MuteListChangedNotify> muteListChangedNotifyObserver;

    private NimFriendPlugin(Registrar registrar) {
        this.registrar = registrar;
        // The observers must exist before this call, or the SDK would be handed the still-null
        // fields.
        initFriendMessageObservers();
        registerNimFriendObserver(true);
    }

    /**
     * Creates a single instance and attaches it to both channels, so method calls and the event
     * stream share the same eventSink field.
     */
    public static void registerWith(Registrar registrar) {
        MethodChannel methodChannel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
        EventChannel eventChannel = new EventChannel(registrar.messenger(), EVENT_CHANNEL);
        NimFriendPlugin instance = new NimFriendPlugin(registrar);
        methodChannel.setMethodCallHandler(instance);
        eventChannel.setStreamHandler(instance);
        // The observers are released when the engine is destroyed.
        registrar.addViewDestroyListener(view -> {
            // Passing false with the same observer fields lets the SDK match and remove the
            // observers it holds.
            instance.registerNimFriendObserver(false);
            // Returning false means the plugin does not take over the view being destroyed.
            return false;
        });
    }

    @Override
    public void onMethodCall(MethodCall call, final Result result) {
        // Shared by every call that changes server state: the SDK reports a status code later, and
        // Dart gets 0 for code 200 and -1 for any other code, e.g. 408 gives -1; the throwable is
        // not passed on.
        RequestCallbackWrapper<Void> callback = new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int i, Void aVoid, Throwable throwable) {
                if (i != 200) {
                    result.success(-1);
                } else {
                    result.success(0);
                }
            }
        };
        switch (call.method) {
            case "getFriendAccounts":
                // Friends whose user info the SDK cannot supply are skipped, so the JSON list can
                // be shorter than the friend list, and with no friends the reply is "[]". Each
                // entry merges the profile with the alias from the friend relation.
                List<Friend> friends = NIMClient.getService(FriendService.class).getFriends();
                List<NimUser> nimFriends = new ArrayList<>();
                for (Friend friend : friends) {
                    NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(friend.getAccount());
                    if (nimUserInfo != null) {
                        NimUser nimFriend = new NimUser(nimUserInfo);
                        nimFriend.setAlias(friend.getAlias());
                        nimFriends.add(nimFriend);
                    }
                }
                result.success(new Gson().toJson(nimFriends));
                break;
            case "addFriend":
                String addFriendAccount = call.argument("account");
                String msg = call.argument("msg");
                Integer verifyType = call.argument("verifyType");
                // The integer is used as the constant's ordinal, so it must lie between 0 and the
                // number of VerifyType constants minus one; a missing argument throws when it is
                // unboxed.
                VerifyType vt = VerifyType.values()[verifyType];
                AddFriendData addFriendData = new AddFriendData(addFriendAccount, vt, msg);
                NIMClient.getService(FriendService.class).addFriend(addFriendData).setCallback(callback);
                break;
            case "ackAddFriendRequest":
                String account = call.argument("account");
                // Unboxing to boolean means agree must be sent; without it the call throws before
                // reaching the SDK.
                boolean agree = call.argument("agree");
                NIMClient.getService(FriendService.class).ackAddFriendRequest(account, agree).setCallback(callback);
                break;
            case "deleteFriend":
                String deleteAccount = call.argument("account");
                NIMClient.getService(FriendService.class).deleteFriend(deleteAccount).setCallback(callback);
                break;
            case "getFriendByAccount":
                String getAccount = call.argument("account");
                Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(getAccount);
                NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(getAccount);
                // Not a friend, or no user info for the account: null, as getUserInfo answers.
                if (friend == null || nimUserInfo == null) {
                    result.success(null);
                    break;
                }
                // Same shape as each getFriendAccounts entry: the profile fields plus the friend
                // alias, sent as a JSON string.
                NimUser nimFriend = new NimUser(nimUserInfo);
                nimFriend.setAlias(friend.getAlias());
                result.success(new Gson().toJson(nimFriend));
                break;
            case "isMyFriend":
                String isMyFriendAccount = call.argument("account");
                // Answered at once as a plain boolean, not JSON; isInBlackList and
                // isNeedMessageNotify follow the same pattern.
                result.success(NIMClient.getService(FriendService.class).isMyFriend(isMyFriendAccount));
                break;
            case "updateFriendFields":
                String updateFriendFieldsAccount = call.argument("account");
                // Only the alias field is sent for update; if no alias argument was passed, null
                // is stored under ALIAS.
                Map<FriendFieldEnum, Object> fieldsMap = new HashMap<>();
                fieldsMap.put(FriendFieldEnum.ALIAS, call.argument("alias"));
                NIMClient.getService(FriendService.class).updateFriendFields(updateFriendFieldsAccount, fieldsMap).setCallback(callback);
                break;
            case "addToBlackList":
                String addToBlackListAccount = call.argument("account");
                NIMClient.getService(FriendService.class).addToBlackList(addToBlackListAccount).setCallback(callback);
                break;
            case "removeFromBlackList":
                String removeFromBlackListAccount = call.argument("account");
                NIMClient.getService(FriendService.class).removeFromBlackList(removeFromBlackListAccount).setCallback(callback);
                break;
            case "getBlackList":
                List<String> accounts = NIMClient.getService(FriendService.class).getBlackList();
                // Profiles for all blacklisted accounts are fetched in one batch; unlike friend
                // entries, these NimUser objects carry no alias.
                List<NimUserInfo> nimUserInfoList = NIMClient.getService(UserService.class).getUserInfoList(accounts);
                List<NimUser> nimUserList = new ArrayList<>();
                for (NimUserInfo userInfo : nimUserInfoList) {
                    nimUserList.add(new NimUser(userInfo));
                }
                result.success(new Gson().toJson(nimUserList));
                break;
            case "isInBlackList":
                String isInBlackListAccount = call.argument("account");
                result.success(NIMClient.getService(FriendService.class).isInBlackList(isInBlackListAccount));
                break;
            case "setMessageNotify":
                String setMessageNotifyAccount = call.argument("account");
                boolean notify = call.argument("notify");
                NIMClient.getService(FriendService.class).setMessageNotify(setMessageNotifyAccount, notify).setCallback(callback);
                break;
            case "isNeedMessageNotify":
                String isNeedMessageNotifyAccount = call.argument("account");
                result.success(NIMClient.getService(FriendService.class).isNeedMessageNotify(isNeedMessageNotifyAccount));
                break;
            case "getMuteList":
                List<String> muteAccount = NIMClient.getService(FriendService.class).getMuteList();
                // Same batch lookup as getBlackList, applied to the mute-list accounts.
                List<NimUserInfo> muteNimUserInfoList = NIMClient.getService(UserService.class).getUserInfoList(muteAccount);
                List<NimUser> muteNimUserList = new ArrayList<>();
                for (NimUserInfo userInfo : muteNimUserInfoList) {
                    muteNimUserList.add(new NimUser(userInfo));
                }
                result.success(new Gson().toJson(muteNimUserList));
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onListen(Object o, EventSink eventSink) {
        // Replaces any earlier sink; the stream argument is ignored, so every listener receives
        // all three event kinds.
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        // Only logs the cancellation argument.
        Log.i(TAG, "onCancel() called with: o = [" + o + "]");
    }

    /**
     * Each observer wraps its payload the same way: an outer JSON object with eventType, the
     * EventType ordinal (FriendChanged 0, BlackListChanged 1, MuteListChanged 2), and data, a
     * string that holds a second JSON encoding, so Dart must decode twice.
     */
    private void initFriendMessageObservers() {
        friendChangedNotifyObserver = new Observer<FriendChangedNotify>() {
            @Override
            public void onEvent(FriendChangedNotify friendChangedNotify) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject result = new JsonObject();
                    result.addProperty("eventType", EventType.FriendChanged.ordinal());
                    Map<String, Object> data = new HashMap<>();
                    List<NimFriend> nimFriends = new ArrayList<>();
                    // Friends are copied into NimFriend so that Gson emits only account, alias,
                    // extension and serverExtension.
                    for (Friend friend : friendChangedNotify.getAddedOrUpdatedFriends()) {
                        nimFriends.add(new NimFriend(friend));
                    }
                    data.put("addedOrUpdatedFriends", nimFriends);
                    data.put("deletedFriends", friendChangedNotify.getDeletedFriends());
                    // addProperty stores the JSON text as a string value, which is what makes data
                    // doubly encoded.
                    result.addProperty("data", gson.toJson(data));
                    eventSink.success(gson.toJson(result));
                }
            }
        };

        blackListChangedNotifyObserver = new Observer<BlackListChangedNotify>() {
            @Override
            public void onEvent(BlackListChangedNotify blackListChangedNotify) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject result = new JsonObject();
                    result.addProperty("eventType", EventType.BlackListChanged.ordinal());
                    Map<String, Object> data = new HashMap<>();
                    data.put("addedAccounts", blackListChangedNotify.getAddedAccounts());
                    // Dart reads these keys by their exact strings, the capital R in
                    // RemovedAccounts included.
                    data.put("RemovedAccounts", blackListChangedNotify.getRemovedAccounts());
                    result.addProperty("data", gson.toJson(data));
                    eventSink.success(gson.toJson(result));
                }
            }
        };

        muteListChangedNotifyObserver = new Observer<MuteListChangedNotify>() {
            @Override
            public void onEvent(MuteListChangedNotify muteListChangedNotify) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject result = new JsonObject();
                    result.addProperty("eventType", EventType.MuteListChanged.ordinal());
                    Map<String, Object> data = new HashMap<>();
                    // One event per account change, e.g. the data string
                    // {"account":"a1","isMute":true}.
                    data.put("account", muteListChangedNotify.getAccount());
                    data.put("isMute", muteListChangedNotify.isMute());
                    result.addProperty("data", gson.toJson(data));
                    eventSink.success(gson.toJson(result));
                }
            }
        };

    }

    /**
     * Both directions use the same three fields, so this works only after
     * initFriendMessageObservers has filled them.
     */
    private void registerNimFriendObserver(boolean register) {
        // The true flag registers each observer, and false unregisters them.
        NIMClient.getService(FriendServiceObserve.class)
                .observeFriendChangedNotify(friendChangedNotifyObserver, register);
        NIMClient.getService(FriendServiceObserve.class)
                .observeBlackListChangedNotify(blackListChangedNotifyObserver, register);
        NIMClient.getService(FriendServiceObserve.class)
                .observeMuteListChangedNotify(muteListChangedNotifyObserver, register);
    }

    /**
     * The ordinal is sent as eventType, so reordering or inserting constants changes the numbers
     * Dart receives.
     */
    private enum EventType {
        FriendChanged, BlackListChanged, MuteListChanged
    }

    /**
     * Gson serializes this through its fields, so the field names become the JSON keys in
     * friend-change events.
     */
    class NimFriend {

        public NimFriend(Friend friend) {
            this.account = friend.getAccount();
            this.alias = friend.getAlias();
            this.extension = friend.getExtension();
            this.serverExtension = friend.getServerExtension();
        }

        String account;
        String alias;
        Map<String, Object> extension;
        String serverExtension;
    }
}
