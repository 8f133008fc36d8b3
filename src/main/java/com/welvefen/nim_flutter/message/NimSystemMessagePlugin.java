/*
 * Bridges the NIM SDK's system-message service to Flutter. registerWith builds a single instance
 * and installs it as both the method-call handler and the event-stream handler. Method calls
 * query, mark, delete and count system messages, mapping integer indexes from Dart onto SDK enums.
 * Two SDK observers, registered in the constructor and unregistered when the view is destroyed,
 * push JSON events through the stored EventSink once Dart has started listening.
 */
package com.welvefen.nim_flutter.message;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云信系统消息插件
 */
public class NimSystemMessagePlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    /**
     * Used only by the onCancel log line.
     */
    private static final String TAG = NimSystemMessagePlugin.class.getSimpleName();
    // 方法通道
    private static final String METHOD_CHANNEL = "com.welvefen.nim_flutter/system_message_method";
    // 事件通道
    private static final String EVENT_CHANNEL = "com.welvefen.nim_flutter/system_message_event";
    // 注册器
    private PluginRegistry.Registrar registrar;
    // 事件接收器
    private EventChannel.EventSink eventSink;
    // 观察系统消息
    private Observer<SystemMessage> systemMessageObserver;
    // 观察未读消息数量
    private Observer<Integer> unreadCountObserver;

    /**
     * initMessageObservers must run before registration, because registration hands the observer
     * fields to the SDK and they would still be null otherwise.
     */
    private NimSystemMessagePlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
        initMessageObservers();
        registerNimSystemMessageObserver(true);
    }

    /**
     * One instance serves both channels, so the eventSink set by onListen is the same field the
     * observers read.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
        final EventChannel eventChannel = new EventChannel(registrar.messenger(), EVENT_CHANNEL);
        NimSystemMessagePlugin instance = new NimSystemMessagePlugin(registrar);
        channel.setMethodCallHandler(instance);
        eventChannel.setStreamHandler(instance);
        // 引擎销毁时注销观察者
        registrar.addViewDestroyListener(view -> {
            // Unregisters both observers so the SDK stops calling into a plugin whose view is
            // gone; returning false means the plugin does not take over the view.
            instance.registerNimSystemMessageObserver(false);
            return false;
        });
    }

    // region MethodChannel
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Shared by both branches of querySystemMessages; no other method uses it. On success Dart
        // receives the list as a JSON string, otherwise the bare integer code, so the caller must
        // check the result's type.
        RequestCallbackWrapper callback = new RequestCallbackWrapper<List<SystemMessage>>() {

            @Override
            public void onResult(int code, List<SystemMessage> systemMessages, Throwable exception) {
                // 200 表示请求成功
                if (code == 200) {
                    Gson gson = new Gson();
                    result.success(gson.toJson(systemMessages));
                } else {
                    result.success(code);
                }
            }
        };

        switch (call.method) {
            case "querySystemMessages":// 获取系统消息列表
                // Arguments are unboxed from Integer, so a missing offset or limit throws
                // NullPointerException.
                int offset = call.argument("offset");
                int limit = call.argument("limit");
                if (call.argument("systemMessageTypes") != null) {
                    List<SystemMessageType> types = new ArrayList<>();
                    for (int type : (List<Integer>) call.argument("systemMessageTypes")) {
                        // Dart sends enum ordinals: index 0 maps to the first SystemMessageType
                        // constant, and an index past the last constant throws
                        // ArrayIndexOutOfBoundsException. The Dart side must keep the same order.
                        types.add(SystemMessageType.values()[type]);
                    }
                    NIMClient.getService(SystemMessageService.class).querySystemMessageByType(types, offset, limit).setCallback(callback);
                } else {
                    NIMClient.getService(SystemMessageService.class).querySystemMessages(offset, limit).setCallback(callback);
                }
                break;
            case "setSystemMessageStatus":// 设置系统消息状态
                // toString followed by parseLong accepts either a number or a numeric string, so
                // 12345 and "12345" both become 12345L. A non-numeric id throws
                // NumberFormatException.
                String messageId = call.argument("messageId").toString();
                int statusIndex = call.argument("status");
                SystemMessageStatus status = SystemMessageStatus.values()[statusIndex];
                NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(Long.parseLong(messageId), status);
                // Reports 0 right after the call returns, without waiting for any SDK outcome.
                result.success(0);
                break;
            case "deleteSystemMessage":// 删除系统消息
                // A missing isAll unboxes null and throws; when it is true, messageId is not read.
                boolean isAll = call.argument("isAll");
                if (isAll) {
                    NIMClient.getService(SystemMessageService.class).clearSystemMessages();
                } else {
                    String deleteMessageId = call.argument("messageId").toString();
                    NIMClient.getService(SystemMessageService.class).deleteSystemMessage(Long.parseLong(deleteMessageId));
                }
                result.success(0);
                break;
            case "clearSystemMessagesByType":// 删除某类型的所有系统消息
                List<SystemMessageType> types = new ArrayList<>();
                // Unlike the query and count cases, there is no null check here, so
                // systemMessageTypes is required.
                for (int type : (List<Integer>) call.argument("systemMessageTypes")) {
                    types.add(SystemMessageType.values()[type]);
                }
                NIMClient.getService(SystemMessageService.class).clearSystemMessagesByType(types);
                result.success(0);
                break;
            case "querySystemMessageUnreadCount":// 查询系统消息未读数
                int count;
                if (call.argument("systemMessageTypes") != null) {
                    List<SystemMessageType> systemTypes = new ArrayList<>();
                    for (int type : (List<Integer>) call.argument("systemMessageTypes")) {
                        systemTypes.add(SystemMessageType.values()[type]);
                    }
                    count = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountByType(systemTypes);
                } else {
                    // The blocking variant returns the count directly, so result.success can be
                    // called synchronously.
                    count = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock();
                }
                result.success(count);
                break;
            case "setSystemMessageRead"://标记系统消息已读
                boolean isAllRead = call.argument("isAll");
                if (isAllRead) {
                    NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCount();
                } else {
                    // Marks a single message read using the same numeric-id parsing as
                    // setSystemMessageStatus.
                    String readMessageId = call.argument("messageId").toString();
                    NIMClient.getService(SystemMessageService.class).setSystemMessageRead(Long.parseLong(readMessageId));
                }
                result.success(0);
                break;
            case "resetSystemMessageUnreadCountByType": // 标记某类型的系统消息全部为已读
                List<SystemMessageType> resetTypes = new ArrayList<>();
                // Same ordinal-to-enum mapping and the same out-of-range rule as the other type
                // lists.
                for (int type : (List<Integer>) call.argument("systemMessageTypes")) {
                    resetTypes.add(SystemMessageType.values()[type]);
                }
                NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCountByType(resetTypes);
                result.success(0);
                break;
            default:
                result.notImplemented();
        }
    }
    // endregion

    // region EventChannel
    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Until this runs, eventSink is null and both observers drop every event they receive.
        this.eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        // Only logs. eventSink keeps its last value, so observers may still call it after
        // cancellation.
        Log.i(TAG, "onCancel() called with: o = [" + arguments + "]");
    }
    // endregion

    // region 观察系统消息
    private void initMessageObservers() {
        systemMessageObserver = new Observer<SystemMessage>() {
            @Override
            public void onEvent(SystemMessage systemMessage) {
                // Events arriving before onListen are discarded, not queued.
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject rsMsg = new JsonObject();
                    Map params = new HashMap();
                    if (systemMessage.getType() == SystemMessageType.AddFriend) {
                        // The cast assumes every AddFriend message carries an AddFriendNotify
                        // attachment.
                        AddFriendNotify attachInfo = (AddFriendNotify) systemMessage.getAttachObject();
                        // Each of the four known friend events sets eventType from its EventType
                        // ordinal. For any other event no eventType property is added, and the
                        // message carries only data.
                        if (attachInfo.getEvent() == AddFriendNotify.Event.RECV_ADD_FRIEND_DIRECT) {
                            // 对方直接添加你为好友
                            rsMsg.addProperty("eventType", EventType.ReceiveAddFriendDirect.ordinal());
                        } else if (attachInfo.getEvent() == AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND) {
                            // 对方通过了你的好友验证请求
                            rsMsg.addProperty("eventType", EventType.ReceiveAgreeAddFriend.ordinal());
                        } else if (attachInfo.getEvent() == AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND) {
                            // 对方拒绝了你的好友验证请求
                            rsMsg.addProperty("eventType", EventType.ReceiveRejectAddFriend.ordinal());
                        } else if (attachInfo.getEvent() == AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST) {
                            // 对方请求添加好友，需要验证
                            rsMsg.addProperty("eventType", EventType.ReceiveAddFriendRequest.ordinal());
                        }


                        params.put("account", attachInfo.getAccount());
                        params.put("msg", attachInfo.getMsg());
                        // The whole SystemMessage is nested in the map and serialized by Gson
                        // reflection along with account and msg.
                        params.put("systemMessage", systemMessage);

                        // data holds a JSON string rather than a nested object, so Dart decodes
                        // twice, for example {"eventType":1,"data":"{\"account\":...}"}.
                        rsMsg.addProperty("data", gson.toJson(params));
                    } else {
                        // EventType ordinals follow declaration order, so ReceiveSystemMsg is 0
                        // and UnreadCount is 5. Reordering the enum changes what Dart receives.
                        rsMsg.addProperty("eventType", EventType.ReceiveSystemMsg.ordinal());
                        rsMsg.addProperty("data", gson.toJson(systemMessage));
                    }

                    // Each event reaches Dart as one JSON string containing eventType and data.
                    eventSink.success(gson.toJson(rsMsg));
                }
            }
        };

        unreadCountObserver = new Observer<Integer>() {
            @Override
            public void onEvent(Integer unreadCount) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject rsMsg = new JsonObject();
                    // Sends ordinal 5, which is distinct from the system-message event types 0 to
                    // 4.
                    rsMsg.addProperty("eventType", EventType.UnreadCount.ordinal());
                    // Here data is a plain number, for example {"eventType":5,"data":3}, not a
                    // nested JSON string.
                    rsMsg.addProperty("data", unreadCount);
                    eventSink.success(gson.toJson(rsMsg));
                }
            }
        };
    }

    private void registerNimSystemMessageObserver(boolean register) {
        // true registers the observer; false unregisters it.
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, register);
        // Both observers are always toggled together with the same flag, so they are registered
        // and unregistered as a pair.
        NIMClient.getService(SystemMessageObserver.class).observeUnreadCountChange(unreadCountObserver, register);
    }
    // endregion

    /**
     * 事件类型
     */
    private enum EventType {
        // 监听系统通知
        ReceiveSystemMsg,
        // 对方直接添加你为好友
        ReceiveAddFriendDirect,
        // 对方通过了你的好友验证请求
        ReceiveAgreeAddFriend,
        // 对方拒绝了你的好友验证请求
        ReceiveRejectAddFriend,
        // 对方请求添加好友，需要验证
        ReceiveAddFriendRequest,
        // 未读数量
        UnreadCount
    }

}
