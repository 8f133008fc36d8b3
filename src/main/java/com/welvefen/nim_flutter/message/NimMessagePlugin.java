/*
 * Connects Flutter to the NIM SDK's message services. It answers calls on one method channel and
 * pushes SDK events to Dart over one event channel. registerWith creates a single instance. Its
 * constructor builds nine SDK observers and registers them, and the same nine are unregistered
 * when the Flutter view is destroyed. Every observer drops its event until onListen has stored a
 * sink; otherwise it sends a JSON envelope holding an eventType ordinal and a data payload. Method
 * calls turn int arguments into SDK enums by ordinal, run the SDK request and reply once with one
 * of these: JSON built from the NimMessage or NimRecentContact snapshots, 0 for success, a raw SDK
 * code, -1 when a uuid lookup finds nothing, or null.
 */
package com.welvefen.nim_flutter.message;

import android.util.Log;

import com.welvefen.nim_flutter.NimFlutterPlugin;
import com.welvefen.nim_flutter.auth.NimUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NimMessagePlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * Log tag, used only by onCancel.
     */
    private static final String TAG = NimMessagePlugin.class.getSimpleName();
    /**
     * Flutter pairs channels by name, so these two strings have to match the names the Dart side
     * opens.
     */
    private static final String METHOD_CHANNEL = "com.welvefen.nim_flutter/message_method";
    private static final String EVENT_CHANNEL = "com.welvefen.nim_flutter/message_event";
    /**
     * Kept so queryRecentContacts can read the app context when it needs the stored login account.
     */
    private PluginRegistry.Registrar registrar;
    /**
     * Null until onListen runs. Every observer checks it first, so SDK events that arrive before
     * Dart starts listening are dropped, not queued.
     */
    private EventChannel.EventSink eventSink;
    /**
     * Fetched once in the constructor, so registration and unregistration go through the same
     * service object.
     */
    private MsgServiceObserve msgServiceObserve;

    /**
     * The observers are built once and kept in fields because teardown must pass these same
     * instances with false.
     */
    private Observer<IMMessage> msgStatusObserver;
    private Observer<List<IMMessage>> receiveMessageObserver;
    private Observer<AttachmentProgress> attachmentProgressObserver;
    private Observer<BroadcastMessage> broadcastMessageObserver;
    private Observer<CustomNotification> customNotificationObserver;
    private Observer<List<RecentContact>> recentContactObserver;
    private Observer<RecentContact> recentContactDeletedObserver;
    private Observer<RevokeMsgNotification> revokeMessageObserver;
    private Observer<List<MessageReceipt>> msgReceiptObserver;

    /**
     * initMessageObservers has to run before registerNimMessageObserver, or every observe call
     * would be given a null observer.
     */
    private NimMessagePlugin(PluginRegistry.Registrar registrar) {
        this.msgServiceObserve = NIMClient.getService(MsgServiceObserve.class);
        this.registrar = registrar;
        initMessageObservers();
        registerNimMessageObserver(true);
    }

    /**
     * One instance serves both channels, so the eventSink set by the event channel is the one the
     * observers use.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel methodChannel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
        final EventChannel eventChannel = new EventChannel(registrar.messenger(), EVENT_CHANNEL);
        NimMessagePlugin plugin = new NimMessagePlugin(registrar);
        methodChannel.setMethodCallHandler(plugin);
        eventChannel.setStreamHandler(plugin);
        // The observers are released when the engine is destroyed.
        registrar.addViewDestroyListener(view -> {
            // Passes false with the same observer instances that the constructor registered, which
            // removes them from the SDK.
            plugin.registerNimMessageObserver(false);
            // Returning false tells the Flutter registrar that the plugin does not take over the
            // native view, so it is destroyed as usual.
            return false;
        });
    }

    /**
     * Builds an unsent IMMessage from the call's arguments. msgType, sessionId and sessionType
     * must all be present, or the result is null. msgType and sessionType are ordinals:
     * MsgTypeEnum.values()[n] picks the enum constant, and an index outside the enum throws
     * ArrayIndexOutOfBoundsException. Each type reads its own extra arguments. A msgType that no
     * case handles also yields null.
     */
    private IMMessage NimMessageBuilder(MethodCall call) {
        if (call.hasArgument("msgType") && call.hasArgument("sessionId") && call.hasArgument("sessionType")) {
            MsgTypeEnum msgTypeEnum = MsgTypeEnum.values()[((int) call.argument("msgType"))];
            String sessionId = call.argument("sessionId");
            SessionTypeEnum sessionTypeEnum = SessionTypeEnum.values()[(int) call.argument("sessionType")];
            IMMessage message = null;
            switch (msgTypeEnum) {
                case text:
                    // The body text comes from the content argument, with no check on it.
                    String text = call.argument("content");
                    message = MessageBuilder.createTextMessage(sessionId, sessionTypeEnum, text);
                    break;
                case image:
                    // The display name is the last path segment of imagePath, for example
                    // /data/pics/cat.jpg gives cat.jpg.
                    File imageFile = new File(call.argument("imagePath").toString());
                    String imageName = imageFile.getName();
                    message = MessageBuilder.createImageMessage(sessionId, sessionTypeEnum, imageFile, imageName);
                    break;
                case audio:
                    // duration goes through toString and Long.parseLong, so it works whether the
                    // codec delivers an Integer or a Long; 3000 becomes 3000L.
                    message = MessageBuilder.createAudioMessage(sessionId, sessionTypeEnum, new File(call.argument("audioPath").toString()), Long.parseLong(call.argument("duration").toString()));
                    break;
                case video:
                    File videoFile = new File(call.argument("videoPath").toString());
                    String videoName = videoFile.getName();
                    // width and height are cast straight to int, so they must arrive as whole
                    // numbers. The display name is the video file's last path segment.
                    message = MessageBuilder.createVideoMessage(sessionId, sessionTypeEnum, videoFile, Long.parseLong(call.argument("duration").toString()), (int) call.argument("width"), (int) call.argument("height"), videoName);
                    break;
                case location:
                    // Latitude and longitude are cast to double, so Dart must send them as
                    // doubles; an int value would fail the cast.
                    message = MessageBuilder.createLocationMessage(sessionId, sessionTypeEnum, (double) call.argument("latitude"), (double) call.argument("longitude"), (String) call.argument("address"));
                    break;
                case file:
                    File file = new File(call.argument("filePath").toString());
                    String name = file.getName();
                    // As for images, the display name is the file's last path segment.
                    message = MessageBuilder.createFileMessage(sessionId, sessionTypeEnum, file, name);
                    break;
                case tip:
                    // A tip message gets its text after creation, because this builder call takes
                    // only the session.
                    message = MessageBuilder.createTipMessage(sessionId, sessionTypeEnum);
                    message.setContent(call.argument("content"));
                    CustomMessageConfig messageConfig = new CustomMessageConfig();
                    // The value is assigned to the config field, so enableUnreadCount must be
                    // present; a null Boolean would throw when unboxed.
                    messageConfig.enableUnreadCount = call.argument("enableUnreadCount");
                    message.setConfig(messageConfig);
                    // setSuccess is cast and unboxed as a Boolean, so it must also be present.
                    // When it is true, the tip is marked as already sent successfully.
                    if ((Boolean) call.argument("setSuccess")) {
                        message.setStatus(MsgStatusEnum.success);
                    }
                    break;
                case custom:
                    int customType = call.argument("type");
                    String customData = call.argument("data");
                    // The type argument is an ordinal into CustomMsgType, used the same way as the
                    // msgType ordinal.
                    CustomMsgType type = CustomMsgType.values()[customType];
                    CustomCommonAttachment attachment = new CustomCommonAttachment(customData);
                    // NimRecentContact later reads a type back from custom attachments to choose
                    // its preview text.
                    attachment.setType(type);
                    // The type's send tip is used as the creation text, the push content and the
                    // content, so previews and pushes all show that one string.
                    message = MessageBuilder.createCustomMessage(sessionId, sessionTypeEnum, type.getSendMessageTip(), attachment);
                    message.setPushContent(type.getSendMessageTip());
                    message.setContent(type.getSendMessageTip());
                    break;
                // Message types without a case leave message null, and the caller then replies
                // null.
                default:
                    break;
            }
            return message;
        } else {
            return null;
        }
    }

    /**
     * The two shared callbacks are built anew on every call and capture this call's result. Each
     * switch branch therefore replies exactly once, either directly or through one callback.
     */
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Shared reply for list queries. Code 200 with a list gives a JSON array of NimMessage.
        // Anything else sends the int code back as a success value, not as a channel error, so
        // Dart tells the two apart by type: String versus int.
        final RequestCallbackWrapper<List<IMMessage>> listRequestCallbackWrapper = new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                if (code == 200 && messages != null) {
                    List<NimMessage> resultList = new ArrayList<>();
                    for (IMMessage message : messages) {
                        resultList.add(new NimMessage(message));
                    }
                    result.success(new Gson().toJson(resultList));
                } else {
                    result.success(code);
                }
            }
        };
        // Shared reply for operations with no payload. Code 200 becomes 0, and any other code is
        // passed through, so 0 means success across this channel.
        final RequestCallbackWrapper<Void> voidRequestCallbackWrapper = new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void o, Throwable exception) {
                if (code == 200) {
                    result.success(0);
                } else {
                    result.success(code);
                }
            }
        };
        switch (call.method) {
            //发送消息
            case "sendMessage":
                // The message is built first. On code 200 the reply carries this message as JSON,
                // taken after the SDK has accepted it; other codes come back as ints.
                final IMMessage message = NimMessageBuilder(call);
                if (message != null) {
                    NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallbackWrapper<Void>() {
                        @Override
                        public void onResult(int code, Void o, Throwable exception) {
                            if (code == 200) {
                                result.success(new Gson().toJson(new NimMessage(message)));
                            } else {
                                result.success(code);
                            }
                        }
                    });
                } else {
                    // null means the builder could not make a message because arguments were
                    // missing or the type was not handled.
                    result.success(null);
                }
                break;

            // Looks the stored message up by uuid and sends it again with the resend flag set to
            // true. -1 means no local message has that uuid.
            case "reSendMessage":
                String messageUuid = call.argument("uuid");
                List<String> imlList = new ArrayList<>();
                imlList.add(messageUuid);
                // The Block variant is synchronous: it returns the stored messages on the calling
                // thread, with no callback.
                List<IMMessage> resultList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(imlList);
                if (resultList != null && !resultList.isEmpty()) {
                    IMMessage reSendMessage = resultList.get(0);
                    NIMClient.getService(MsgService.class).sendMessage(reSendMessage, true).setCallback(voidRequestCallbackWrapper);
                } else {
                    result.success(-1);
                }
                break;

            // Forwards one stored message, found by uuid, into the target session. The original is
            // not changed; MessageBuilder creates a new message for the target.
            case "createForwardMessage":
                String targetSessionId = call.argument("targetSessionId");
                SessionTypeEnum sessionTypeEnum = SessionTypeEnum.values()[(int) call.argument("sessionType")];
                SessionTypeEnum targetSessionType = SessionTypeEnum.values()[(int) call.argument("targetSessionType")];
                List<String> forwardImlList = new ArrayList<>(1);
                forwardImlList.add(call.argument("uuid"));
                List<IMMessage> forwardList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(forwardImlList);
                if (forwardList != null && !forwardList.isEmpty()) {
                    // Only the first match is forwarded; a uuid is expected to match at most one
                    // stored message.
                    IMMessage forwardMessage = MessageBuilder.createForwardMessage(forwardList.get(0), targetSessionId, targetSessionType);
                    NIMClient.getService(MsgService.class).sendMessage(forwardMessage, false).setCallback(voidRequestCallbackWrapper);
                } else {
                    result.success(-1);
                }
                break;

            // Revokes a stored message found by uuid. The shared void callback replies 0 or the
            // SDK code, and -1 means the uuid matched nothing.
            case "revokeMessage":
                List<String> revokeImlList = new ArrayList<>(1);
                revokeImlList.add(call.argument("uuid"));
                List<IMMessage> revokeList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(revokeImlList);
                if (revokeList != null && !revokeList.isEmpty()) {
                    IMMessage revokeMessage = revokeList.get(0);
                    NIMClient.getService(MsgService.class).revokeMessage(revokeMessage).setCallback(voidRequestCallbackWrapper);
                } else {
                    result.success(-1);
                }
                break;

            // Accepted only for team sessions. The message is built the same way as in
            // sendMessage, and the account list goes into its remote extension. The break inside
            // the inner block is the only path that skips the -1 reply, so a non-team session and
            // a message that could not be built both answer -1.
            case "sendAitMessage":
                SessionTypeEnum aitSessionType = SessionTypeEnum.values()[(int) call.argument("sessionType")];
                if (aitSessionType == SessionTypeEnum.Team) {
                    IMMessage imMessage = NimMessageBuilder(call);
                    if (imMessage != null) {
                        List<String> aitList = call.argument("aitAccounts");
                        Map<String, Object> map = new HashMap<>();
                        // The accounts are stored under the key ait in the remote extension, which
                        // is sent along with the message.
                        map.put("ait", aitList);
                        imMessage.setRemoteExtension(map);
                        NIMClient.getService(MsgService.class).sendMessage(imMessage, false).setCallback(voidRequestCallbackWrapper);
                        break;
                    }
                }
                result.success(-1);
                break;

            // Sends a receipt for one stored message, found by uuid, in the given session. -1
            // means the uuid matched nothing.
            case "sendMessageReceipt":
                String receiptSessionId = call.argument("sessionId");
                List<String> receiptImlList = new ArrayList<>(1);
                receiptImlList.add(call.argument("uuid"));
                List<IMMessage> receiptList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(receiptImlList);
                if (receiptList != null && !receiptList.isEmpty()) {
                    IMMessage receiptMessage = receiptList.get(0);
                    NIMClient.getService(MsgService.class).sendMessageReceipt(receiptSessionId, receiptMessage).setCallback(voidRequestCallbackWrapper);
                } else {
                    result.success(-1);
                }
                break;

            // The anchor is a stored message when uuid is given, otherwise an empty message
            // stamped now. When msgType is present the query is filtered by type and uses the
            // order argument as its direction. When msgType is absent it uses queryDirection
            // instead.
            case "queryMessageListEx":
                IMMessage anchor = getSearchAnchor(call);
                if (anchor != null) {
                    int limit = call.argument("limit");
                    if (call.argument("msgType") != null) {
                        int direction = call.argument("order");
                        MsgTypeEnum msgTypeEnum = MsgTypeEnum.values()[(int) call.argument("msgType")];
                        List<MsgTypeEnum> types = new ArrayList<>();
                        types.add(msgTypeEnum);
                        // Order 0 gives a time of 0; any other order gives the current time. For
                        // example, order 1 sends System.currentTimeMillis() with
                        // QueryDirectionEnum.values()[1].
                        long time = (direction == 0) ? 0 : System.currentTimeMillis();
                        QueryDirectionEnum enumDirection = QueryDirectionEnum.values()[direction];
                        NIMClient.getService(MsgService.class)
                                .queryMessageListByTypes(types, anchor, time, enumDirection, limit, true)
                                .setCallback(listRequestCallbackWrapper);
                    } else {
                        QueryDirectionEnum queryDirection = QueryDirectionEnum.values()[(int) call.argument("queryDirection")];
                        NIMClient.getService(MsgService.class)
                                .queryMessageListEx(anchor, queryDirection, limit, false)
                                .setCallback(listRequestCallbackWrapper);
                    }
                } else {
                    // A null reply here only means a uuid was given and no stored message matched
                    // it.
                    result.success(null);
                }
                break;

            // Unlike the shared list callback, a failure here replies null instead of the SDK
            // code.
            case "queryMessageListByUuid":
                List<String> uuidList = call.argument("uuidList");
                NIMClient.getService(MsgService.class).queryMessageListByUuid(uuidList).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        if (code == 200) {
                            List<NimMessage> resultList = new ArrayList<>();
                            for (IMMessage message : messages) {
                                resultList.add(new NimMessage(message));
                            }
                            result.success(new Gson().toJson(resultList));
                        } else {
                            result.success(null);
                        }
                    }
                });
                break;

            // Three variants. toTime with msgType pulls only that type, and persist is not used.
            // toTime alone pulls up to that time and passes persist. Without toTime the plain pull
            // runs from the anchor with persist.
            case "pullMessageHistory":
                IMMessage pullDownAnchor = getSearchAnchor(call);
                if (pullDownAnchor != null) {
                    int limit = call.argument("limit");
                    // The persist argument goes to the SDK as its boolean flag. It must be
                    // present, because it is unboxed straight into a boolean.
                    boolean syncFromServer = call.argument("persist");

                    if (call.argument("toTime") != null) {
                        long toTime = call.argument("toTime");
                        QueryDirectionEnum queryDirection = QueryDirectionEnum.values()[(int) call.argument("queryDirection")];
                        if (call.argument("msgType") != null) {
                            MsgTypeEnum[] msgTypeEnumArray = new MsgTypeEnum[]{MsgTypeEnum.values()[(int) call.argument("msgType")]};
                            NIMClient.getService(MsgService.class)
                                    .pullMessageHistoryExType(pullDownAnchor, toTime, limit,
                                            queryDirection, msgTypeEnumArray)
                                    .setCallback(listRequestCallbackWrapper);
                        } else {
                            NIMClient.getService(MsgService.class)
                                    .pullMessageHistoryEx(pullDownAnchor, toTime, limit,
                                            queryDirection, syncFromServer)
                                    .setCallback(listRequestCallbackWrapper);
                        }
                    } else {
                        NIMClient.getService(MsgService.class)
                                .pullMessageHistory(pullDownAnchor, limit, syncFromServer)
                                .setCallback(listRequestCallbackWrapper);
                    }
                } else {
                    result.success(null);
                }
                break;

            // With a time argument the search runs over all sessions up to that time. Otherwise it
            // runs backward from the anchor within one session. Either way an anchor must resolve,
            // or the reply is null.
            case "searchMessageHistory":
                String searchContent = call.argument("keyword");
                IMMessage searchAnchor = getSearchAnchor(call);
                if (searchAnchor != null) {
                    int limit = call.argument("limit");
                    // This type list stays empty on both paths; no type filter is taken from the
                    // arguments.
                    List<String> queryByTypes = new ArrayList<>();
                    //1.搜索历史消息
                    if (call.argument("time") != null) {
                        long time = call.argument("time");
                        NIMClient.getService(MsgService.class)
                                .searchAllMessageHistory(searchContent, queryByTypes, time, limit)
                                .setCallback(listRequestCallbackWrapper);
                    } else {
                        NIMClient.getService(MsgService.class)
                                .searchMessageHistory(searchContent, queryByTypes, searchAnchor, limit)
                                .setCallback(listRequestCallbackWrapper);
                    }
                } else {
                    result.success(null);
                }
                break;

            // The delete takes no callback, so 0 is sent right after the call returns; -1 means
            // the uuid matched no stored message.
            case "deleteChattingHistory":
                String deleteMessageUuid = call.argument("uuid");
                IMMessage deleteMessage = queryNimMessageByUuid(deleteMessageUuid);
                if (deleteMessage != null) {
                    NIMClient.getService(MsgService.class).deleteChattingHistory(deleteMessage);
                    result.success(0);
                } else {
                    result.success(-1);
                }
                break;

            case "clearChattingHistory":
                // No lookup is done, so this always replies 0 whether or not the session had any
                // history.
                NIMClient.getService(MsgService.class).clearChattingHistory(call.argument("sessionId"), SessionTypeEnum.values()[(int) call.argument("sessionType")]);
                result.success(0);
                break;

            case "queryRecentContacts":
                // The account argument takes priority. When it is absent, the account saved by the
                // main plugin is used and compared with team messages' ait lists.
                String loginAccount = call.argument("account") == null ? NimFlutterPlugin.getLoginInfo(registrar.context()).getAccount() : call.argument("account").toString();
                NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recentContacts, Throwable e) {
                        if (code == 200 && recentContacts != null) {
                            List<NimRecentContact> resultList = new ArrayList<>();
                            for (RecentContact message : recentContacts) {
                                if (message.getSessionType() == SessionTypeEnum.Team) {
                                    // Only team contacts are checked. The check starts an
                                    // asynchronous query, and the snapshot on the next line is
                                    // taken without waiting for it.
                                    updateOfflineContactAited(message, loginAccount);
                                }
                                resultList.add(new NimRecentContact(message));
                            }
                            result.success(new Gson().toJson(resultList));
                        } else {
                            result.success(code);
                        }
                    }
                });
                break;

            case "getTotalUnreadCount":
                // A synchronous count, returned directly as an int.
                result.success(NIMClient.getService(MsgService.class).getTotalUnreadCount());
                break;

            case "setChattingAccount":
                int chattingAccountType = call.argument("type");
                // type is an ordinal of SetChattingAccountType. 0 (InSession) marks one session as
                // open. 1 (InList) uses the all-accounts constant. Any other value, including 2
                // (OutList), clears it with the none constant.
                if (chattingAccountType == SetChattingAccountType.InSession.ordinal()) {
                    NIMClient.getService(MsgService.class).setChattingAccount(call.argument("sessionId"), SessionTypeEnum.values()[(int) call.argument("sessionType")]);
                } else if (chattingAccountType == SetChattingAccountType.InList.ordinal()) {
                    NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_ALL, SessionTypeEnum.None);
                } else {
                    NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
                }
                result.success(0);
                break;

            case "clearUnreadCount":
                NIMClient.getService(MsgService.class).clearUnreadCount(call.argument("sessionId"), SessionTypeEnum.values()[(int) call.argument("sessionType")]);
                result.success(0);
                break;

            case "deleteRecentContact":
                // The reply is 0 as soon as the call returns; no SDK result is read.
                NIMClient.getService(MsgService.class).deleteRecentContact2(call.argument("sessionId"), SessionTypeEnum.values()[(int) call.argument("sessionType")]);
                result.success(0);
                break;

            case "enableMixPush":
                // on must be present, because it is unboxed to a boolean before it reaches the
                // SDK.
                NIMClient.getService(MixPushService.class).enable((boolean) call.argument("on"));
                result.success(0);
                break;

            case "isEnableMixPush":
                result.success(NIMClient.getService(MixPushService.class).isEnable());
                break;

            case "topRecentAndNotify":
                String topContactId = call.argument("sessionId");
                SessionTypeEnum topSessionType = SessionTypeEnum.values()[(int) call.argument("sessionType")];
                // Pinning lives in bit 0 of the recent contact's tag. The other bits are kept as
                // they are.
                boolean top = call.argument("top");
                RecentContact recentContact = NIMClient.getService(MsgService.class).queryRecentContact(topContactId, topSessionType);
                //tag 最低位表示置顶
                if (top) {
                    if (recentContact == null) {
                        // A pinned contact that does not exist yet is created empty, with tag 1
                        // and the current time. The break skips the update below because there is
                        // nothing to change.
                        NIMClient.getService(MsgService.class).createEmptyRecentContact(topContactId, topSessionType, 1, System.currentTimeMillis(), true);
                        result.success(0);
                        break;
                    } else {
                        // Sets bit 0 and keeps the rest, for example tag 6 (binary 110) becomes 7
                        // (111).
                        recentContact.setTag(1L | recentContact.getTag());
                    }
                } else {
                    if (recentContact != null) {
                        // Clears bit 0 only, for example tag 7 becomes 6.
                        recentContact.setTag(recentContact.getTag() & ~1L);
                    }
                }
                // Hands the changed tag back to the SDK; on the pin and unpin paths the tag was
                // only changed on the local object until this call.
                NIMClient.getService(MsgService.class).updateRecentAndNotify(recentContact);
                result.success(0);
                break;

            case "queryRecentContact":
                String queryContactId = call.argument("sessionId");
                SessionTypeEnum querySessionType = SessionTypeEnum.values()[(int) call.argument("sessionType")];
                RecentContact queriedContact = NIMClient.getService(MsgService.class).queryRecentContact(queryContactId, querySessionType);
                if (queriedContact != null) {
                    // A contact found in storage is sent as one NimRecentContact JSON object; a
                    // missing one is sent as null.
                    result.success(new Gson().toJson(new NimRecentContact(queriedContact)));
                } else {
                    result.success(null);
                }
                break;

            case "addEmptyRecentContact":
                String contactId = call.argument("sessionId");
                SessionTypeEnum sessionType = SessionTypeEnum.values()[(int) call.argument("sessionType")];
                // Tag 0 means the new contact starts unpinned, and its time is set to now.
                RecentContact resultRecentContact = NIMClient.getService(MsgService.class).createEmptyRecentContact(contactId, sessionType, 0, System.currentTimeMillis(), false);
                if (resultRecentContact != null) {
                    result.success(new Gson().toJson(new NimRecentContact(resultRecentContact)));
                } else {
                    result.success(null);
                }
                break;

            case "downloadAttachment":
                String downloadMessageUuid = call.argument("uuid");
                List<String> downLoadUuidList = new ArrayList<>();
                downLoadUuidList.add(downloadMessageUuid);
                List<IMMessage> downloadMsgList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(downLoadUuidList);
                if (downloadMsgList != null && !downloadMsgList.isEmpty()) {
                    // The reply only reports whether the download request finished; progress comes
                    // through the AttachmentProgress event instead.
                    NIMClient.getService(MsgService.class).downloadAttachment(downloadMsgList.get(0), false).setCallback(voidRequestCallbackWrapper);
                } else {
                    result.success(-1);
                }
                break;

            case "setMessageLocalExt":
                String localExtMessageUuid = call.argument("uuid");
                List<String> localExtUuidList = new ArrayList<>();
                localExtUuidList.add(localExtMessageUuid);
                List<IMMessage> localExtMsgList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(localExtUuidList);
                if (localExtMsgList != null && !localExtMsgList.isEmpty()) {
                    Map<String, Object> localExt = call.argument("localExt");
                    IMMessage localExtMessage = localExtMsgList.get(0);
                    // The whole local extension map is replaced, not merged. updateIMMessage then
                    // writes the changed message back to storage before the reply of 0.
                    localExtMessage.setLocalExtension(localExt);
                    NIMClient.getService(MsgService.class).updateIMMessage(localExtMessage);
                    result.success(0);
                } else {
                    result.success(-1);
                }
                break;
            default:
                // Unknown method names get Flutter's not-implemented reply, which Dart receives as
                // a MissingPluginException.
                result.notImplemented();
                break;

        }
    }

    /**
     * Synchronous lookup of one stored message by uuid. It returns the first match, or null when
     * the uuid is absent from storage.
     */
    private IMMessage queryNimMessageByUuid(String uuid) {
        List<String> imlList = new ArrayList<>(1);
        imlList.add(uuid);
        List<IMMessage> resultList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(imlList);
        if (resultList != null && !resultList.isEmpty()) {
            return resultList.get(0);
        } else {
            return null;
        }
    }

    /**
     * When uuid is absent, the anchor is an empty message in the given session stamped with the
     * current time, so queries start from now. When uuid is present, sessionId and sessionType are
     * not read, and a uuid with no stored message yields null.
     */
    private IMMessage getSearchAnchor(MethodCall call) {
        IMMessage anchor;
        if (call.argument("uuid") == null) {
            anchor = MessageBuilder.createEmptyMessage(call.argument("sessionId"),
                    SessionTypeEnum.values()[(int) call.argument("sessionType")],
                    System.currentTimeMillis());
        } else {
            anchor = queryNimMessageByUuid(call.argument("uuid"));
        }
        return anchor;
    }

    /**
     * Stores the sink that every observer writes to. A later listen replaces the earlier sink.
     */
    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    /**
     * Only logs; the stored eventSink field is not touched here.
     */
    @Override
    public void onCancel(Object o) {
        Log.i(TAG, "onCancel() called with: o = [" + o + "]");
    }

    /**
     * Each observer wraps its payload in {"eventType": ordinal, "data": ...}. For message data the
     * value is itself a JSON string, so Dart decodes twice. A status change, for example, sends
     * {"eventType":0,"data":"{\"uuid\":...}"} because MsgStatus has ordinal 0.
     */
    private void initMessageObservers() {
        msgStatusObserver = new Observer<IMMessage>() {
            @Override
            public void onEvent(IMMessage message) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("eventType", EventType.MsgStatus.ordinal());
                    jsonObject.addProperty("data", gson.toJson(new NimMessage(message)));
                    eventSink.success(gson.toJson(jsonObject));
                }
            }
        };

        // A batch of received messages becomes one event whose data is a JSON array string, not
        // one event per message.
        receiveMessageObserver = new Observer<List<IMMessage>>() {
            @Override
            public void onEvent(List<IMMessage> messages) {
                if (eventSink != null) {
                    List<NimMessage> resultList = new ArrayList<>();
                    for (IMMessage message : messages) {
                        resultList.add(new NimMessage(message));
                    }
                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("eventType", EventType.ReceiveMsg.ordinal());
                    jsonObject.addProperty("data", gson.toJson(resultList));
                    eventSink.success(gson.toJson(jsonObject));
                }
            }
        };

        // The SDK progress object goes to Gson as it is, so the JSON keys are that class's field
        // names.
        attachmentProgressObserver = new Observer<AttachmentProgress>() {
            @Override
            public void onEvent(AttachmentProgress attachmentProgress) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("eventType", EventType.AttachmentProgress.ordinal());
                    jsonObject.addProperty("data", gson.toJson(attachmentProgress));
                    eventSink.success(gson.toJson(jsonObject));
                }
            }
        };

        // Broadcast messages are also serialized straight from the SDK object by Gson.
        broadcastMessageObserver = new Observer<BroadcastMessage>() {
            @Override
            public void onEvent(BroadcastMessage broadcastMessage) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("eventType", EventType.Broadcast.ordinal());
                    jsonObject.addProperty("data", gson.toJson(broadcastMessage));
                    eventSink.success(gson.toJson(jsonObject));
                }
            }
        };

        // Custom notifications are serialized whole by Gson, so the keys come from the SDK class.
        customNotificationObserver = new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification customNotification) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("eventType", EventType.CustomNotify.ordinal());
                    jsonObject.addProperty("data", gson.toJson(customNotification));
                    eventSink.success(gson.toJson(jsonObject));
                }
            }
        };

        // Contacts pushed here are converted without the ait check that queryRecentContacts runs
        // on team contacts.
        recentContactObserver = new Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> recentContacts) {
                if (eventSink != null) {
                    List<NimRecentContact> resultList = new ArrayList<>();
                    for (RecentContact message : recentContacts) {
                        resultList.add(new NimRecentContact(message));
                    }
                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("eventType", EventType.RecentContact.ordinal());
                    jsonObject.addProperty("data", gson.toJson(resultList));
                    eventSink.success(gson.toJson(jsonObject));
                }
            }
        };

        recentContactDeletedObserver = new Observer<RecentContact>() {
            @Override
            public void onEvent(RecentContact recentContact) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("eventType", EventType.RecentContactDeleted.ordinal());
                    // Only the contact id is sent, as a plain string rather than encoded JSON, so
                    // Dart reads data without decoding it a second time.
                    jsonObject.addProperty("data", recentContact.getContactId());
                    eventSink.success(gson.toJson(jsonObject));
                }
            }
        };

        revokeMessageObserver = new Observer<RevokeMsgNotification>() {
            @Override
            public void onEvent(RevokeMsgNotification revokeMsgNotification) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("eventType", EventType.RevokeMsg.ordinal());
                    // revokeAccount is a top-level key, and its value is JSON-encoded, so an
                    // account abc arrives as the quoted string "abc".
                    jsonObject.addProperty("revokeAccount", gson.toJson(revokeMsgNotification.getRevokeAccount()));
                    jsonObject.addProperty("data", gson.toJson(new NimMessage(revokeMsgNotification.getMessage())));
                    eventSink.success(gson.toJson(jsonObject));
                }
            }
        };

        msgReceiptObserver = new Observer<List<MessageReceipt>>() {
            @Override
            public void onEvent(List<MessageReceipt> messageReceipts) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("eventType", EventType.MsgReceipt.ordinal());
                    // The receipt list is serialized straight from the SDK objects by Gson.
                    jsonObject.addProperty("data", gson.toJson(messageReceipts));
                    eventSink.success(gson.toJson(jsonObject));
                }
            }
        };
    }

    /**
     * All observers are registered with true once, when the plugin is built, and with false when
     * its engine is destroyed.
     */
    private void registerNimMessageObserver(boolean register) {
        msgServiceObserve.observeMsgStatus(msgStatusObserver, register);
        msgServiceObserve.observeReceiveMessage(receiveMessageObserver, register);
        msgServiceObserve.observeAttachmentProgress(attachmentProgressObserver, register);
        msgServiceObserve.observeBroadcastMessage(broadcastMessageObserver, register);
        msgServiceObserve.observeCustomNotification(customNotificationObserver, register);
        msgServiceObserve.observeRecentContact(recentContactObserver, register);
        msgServiceObserve.observeRecentContactDeleted(recentContactDeletedObserver, register);
        msgServiceObserve.observeRevokeMessage(revokeMessageObserver, register);
        msgServiceObserve.observeMessageReceipt(msgReceiptObserver, register);
    }

    /**
     * Ordinals 0, 1 and 2 are the values the setChattingAccount type argument has to use.
     */
    private enum SetChattingAccountType {
        InSession, InList, OutList
    }

    //在群聊的未读消息中查找@当前账号的消息，并标记到最近联系人上
    private void updateOfflineContactAited(RecentContact contact, String account) {
        // Only team contacts with at least one unread message are checked.
        if (contact == null || contact.getSessionType() != SessionTypeEnum.Team || contact.getUnreadCount() <= 0) {
            return;
        }
        List<String> msgAnchor = new ArrayList<>(1);
        // The contact's most recent message is the newest unread one and serves as the anchor of
        // the search.
        msgAnchor.add(contact.getRecentMessageId());
        List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(msgAnchor);
        if (messages != null && messages.size() >= 1) {
            final IMMessage anchor = messages.get(0);
            // Fetching unreadCount - 1 older messages and then adding the anchor covers exactly
            // the unread ones. With 3 unread, 2 older messages plus the anchor make 3.
            NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, contact.getUnreadCount() - 1, false).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                    if (code != 200 || messages == null) {
                        return;
                    }
                    // The anchor is added at the front of the list the SDK returned, because the
                    // query does not include the anchor itself.
                    messages.add(0, anchor);
                    // The set is created only on the first match, so setRecentContactAited runs
                    // only when at least one unread message matched.
                    Set<IMMessage> reminderSet = null;
                    for (IMMessage msg : messages) {
                        // 过滤存在的@消息
                        if (TeamMemberAitHelper.isAitMessage(msg, account)) {
                            if (reminderSet == null) {
                                reminderSet = new HashSet<>();
                            }
                            reminderSet.add(msg);
                        }
                    }
                    if (reminderSet != null) {
                        TeamMemberAitHelper.setRecentContactAited(contact, reminderSet);
                    }
                }
            });
        }
    }

    /**
     * The ordinal is the eventType number Dart receives, so the order here is part of the channel
     * protocol. From 0 to 8: MsgStatus is 0, RecentContactDeleted is 6, RevokeMsg is 7 and
     * MsgReceipt is 8. Inserting or moving a constant renumbers every event after it.
     */
    private enum EventType {
        MsgStatus,
        ReceiveMsg,
        AttachmentProgress,
        Broadcast,
        CustomNotify,
        RecentContact,
        RecentContactDeleted,
        RevokeMsg,
        MsgReceipt
    }

    //最近消息
    class NimRecentContact {
        /**
         * Gson serializes this snapshot by reflection, so each field name becomes a JSON key Dart
         * relies on, and fields left null are omitted.
         */
        private String msgAttachment;
        private String contactId;
        private SessionTypeEnum sessionType;
        private String fromAccount;
        private String recentMessageId;
        private String fromNick;
        private MsgTypeEnum msgType;
        private MsgStatusEnum msgStatus;
        private String content;
        private long time;
        /**
         * The raw SDK attachment is serialized by Gson as it is, with keys taken from its own
         * class.
         */
        private MsgAttachment attachment;
        private int unreadCount;
        /**
         * The tag is passed through whole; bit 0 is the pin flag set by topRecentAndNotify.
         */
        private long tag;
        private Map<String, Object> extension;

        /**
         * Contact id, session type, sender and message id are always copied. The preview fields
         * are filled only when the contact has a non-empty recent message id; otherwise they keep
         * null and 0, and Gson leaves the nulls out.
         */
        NimRecentContact(RecentContact recentContact) {
            contactId = recentContact.getContactId();
            sessionType = recentContact.getSessionType();
            fromAccount = recentContact.getFromAccount();
            recentMessageId = recentContact.getRecentMessageId();
            if (recentMessageId != null && !recentMessageId.isEmpty()) {
                fromNick = recentContact.getFromNick();
                msgType = recentContact.getMsgType();
                msgStatus = recentContact.getMsgStatus();
                // Tips show a fixed label in the list instead of their text.
                content = recentContact.getMsgType() == MsgTypeEnum.tip ? "[提醒]" : recentContact.getContent();

                time = recentContact.getTime();
                attachment = recentContact.getAttachment();
                // For custom messages the preview depends on the attachment's type. The attachment
                // is cast to CustomAttachment, which throws ClassCastException if the stored
                // attachment is some other class.
                if (msgType == MsgTypeEnum.custom) {
                    CustomMsgType attachMsgType = ((CustomAttachment) recentContact.getAttachment()).getType();
                    switch (attachMsgType){
                        case text:
                            // packData holds the payload under data as a JSON string, so it is
                            // parsed a second time. With
                            // {"content":"hi","agentInfo":{"name":"Desk"}}, the preview becomes
                            // "[Desk] hi"; without agentInfo it is just "hi".
                            String textString = ((CustomAttachment) recentContact.getAttachment()).packData().get("data").getAsString();
                            JsonObject textJsonObject = new JsonParser().parse(textString).getAsJsonObject();
                            String text = textJsonObject.get("content").getAsString();
                            if(textJsonObject.has("agentInfo")) {
                                String agentName = textJsonObject.getAsJsonObject("agentInfo").get("name").getAsString();
                                content = "[" + agentName + "] " + text;
                            }
                            else
                                content = text;
                            break;
                        case image:
                            // Image, card, chat link and emoji custom types show fixed bracketed
                            // labels instead of data.
                            content  =  "[图片]";
                            break;
                        case idCard:
                            content  =  "[名片]";
                            break;
                        case link:
                            String linkString = ((CustomAttachment) recentContact.getAttachment()).packData().get("data").getAsString();
                            JsonObject linkJsonObject = new JsonParser().parse(linkString).getAsJsonObject();
                            // Link previews read link.content from the parsed data and get the
                            // same agent-name prefix as text.
                            String linkContent = linkJsonObject.get("link").getAsJsonObject().get("content").getAsString();
                            if(linkJsonObject.has("agentInfo")){
                                String agentName = linkJsonObject.getAsJsonObject("agentInfo").get("name").getAsString();
                                content  =  "[" + agentName + "] " + linkContent;
                            }
                            else{
                                content  = linkContent;
                            }
                            break;
                        case actionCard:
                            String actionString = ((CustomAttachment) recentContact.getAttachment()).packData().get("data").getAsString();
                            JsonObject actionJsonObject = new JsonParser().parse(actionString).getAsJsonObject();
                            // Action cards read actionCard.content and are prefixed the same way
                            // when agentInfo is present.
                            String actionContent = actionJsonObject.get("actionCard").getAsJsonObject().get("content").getAsString();
                            if(actionJsonObject.has("agentInfo")) {
                                String agentName = actionJsonObject.getAsJsonObject("agentInfo").get("name").getAsString();
                                content = "[" + agentName + "] " + actionContent;
                            }
                            else{
                                content  = actionContent;
                            }
                            break;
                        case chatLink:
                            content  =  "[链接]";
                            break;
                        case emoji:
                            content  =  "[表情]";
                            break;
                        // Other custom types keep the content the SDK stored.
                        default:
                            break;
                    }
                }
            }
            // Unread count, tag and extension are copied for every contact, including those with
            // no recent message.
            unreadCount = recentContact.getUnreadCount();
            tag = recentContact.getTag();
            extension = recentContact.getExtension();
        }
    }

    //IM消息
    class NimMessage {
        /**
         * Serialized by Gson like NimRecentContact, so the field names are the JSON keys Dart
         * reads.
         */
        private String uuid;
        private String sessionId;
        private SessionTypeEnum sessionType;
        private String fromNick;
        private MsgTypeEnum msgType;
        private MsgStatusEnum msgStatus;
        private MsgDirectionEnum direction;
        private String content;
        private long time;
        private String fromAccount;
        private JsonObject attachment; //只用作消息类型的数据的传递，方便Flutter端对数据的解析。
        private AttachStatusEnum attachStatus;
        private boolean remoteRead;
        private int fromClientType;
        /**
         * Filled only for the invite, kick and leave team notifications. For every other message
         * it stays null and is left out of the JSON.
         */
        private List<NimUser> targets;
        private Map<String, Object> localExt;
        /**
         * Carries the Gson form of notification and custom attachments, or a tip's real text.
         */
        private String msgAttachment;

        /**
         * Copies the SDK message into plain fields. The typed attachment JSON comes from
         * attachmentBuilder, and notifications for member changes also collect the affected users'
         * profiles.
         */
        NimMessage(IMMessage message) {
            uuid = message.getUuid();
            sessionId = message.getSessionId();
            sessionType = message.getSessionType();
            fromNick = message.getFromNick();
            msgType = message.getMsgType();
            msgStatus = message.getStatus();
            direction = message.getDirect();
            // A tip's content shows a fixed label; its real text is kept in msgAttachment further
            // down.
            content = msgType == MsgTypeEnum.tip ? "[提醒]" : message.getContent();
            time = message.getTime();
            fromAccount = message.getFromAccount();
            // attachmentBuilder returns null for types with no case, such as text or custom, and
            // Gson then omits the field.
            attachment = attachmentBuilder(message.getMsgType(), message.getAttachment());
            attachStatus = message.getAttachStatus();
            remoteRead = message.isRemoteRead();
            fromClientType = message.getFromClientType();
            if (msgType == MsgTypeEnum.notification || msgType == MsgTypeEnum.custom) {
                // Notification and custom attachments are serialized whole, so Dart sees every
                // field of the attachment class.
                msgAttachment = new Gson().toJson(message.getAttachment());
                if (message.getAttachment() instanceof NotificationAttachment) {
                    //群成员变动的通知消息，需要补充相关用户的资料
                    NotificationAttachment notificationAttachment = (NotificationAttachment) message.getAttachment();
                    // Only the three cases below fill targets; any other notification type leaves
                    // it null.
                    switch (notificationAttachment.getType()) {
                        case InviteMember:
                        case KickMember:
                            this.targets = new ArrayList<>();
                            MemberChangeAttachment changeAttachment = (MemberChangeAttachment) message.getAttachment();
                            ArrayList<String> targets = changeAttachment.getTargets();
                            // Profiles in the local cache are used first. Only when the list
                            // lookup returns null is a server fetch started.
                            List<NimUserInfo> users = NIMClient.getService(UserService.class).getUserInfoList(targets);
                            if (users != null) {
                                for (NimUserInfo user : users) {
                                    if (user != null) {
                                        this.targets.add(new NimUser(user));
                                    }
                                }
                            } else {
                                // The fetched users are added to this object's list by a callback,
                                // which may run after the object has already been turned into
                                // JSON.
                                NIMClient.getService(UserService.class).fetchUserInfo(targets).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                                    @Override
                                    public void onResult(int code, List<NimUserInfo> users, Throwable throwable) {
                                        if (code == 200 && users != null) {
                                            for (NimUserInfo user : users) {
                                                if (user != null) {
                                                    NimMessage.this.targets.add(new NimUser(user));
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                            break;
                        // For a member leaving, the only target is the message's sender,
                        // fromAccount.
                        case LeaveTeam:
                            this.targets = new ArrayList<>();
                            NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(fromAccount);
                            if (user != null)
                                this.targets.add(new NimUser(user));
                            else {
                                List<String> accounts = new ArrayList<>();
                                accounts.add(fromAccount);
                                // Same fallback as above: the leaver's profile is fetched from the
                                // server and added when the callback runs.
                                NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                                    @Override
                                    public void onResult(int code, List<NimUserInfo> users, Throwable throwable) {
                                        if (code == 200 && users != null) {
                                            for (NimUserInfo user : users) {
                                                if (user != null) {
                                                    NimMessage.this.targets.add(new NimUser(user));
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                            break;
                    }
                }
            }

            if (msgType == MsgTypeEnum.tip) {
                // Tips keep their real text here because content holds only the label.
                msgAttachment = message.getContent();
            }

            // Copies the local extension as the SDK returns it; setMessageLocalExt is what changes
            // this map.
            localExt = message.getLocalExtension();
        }
    }

    /**
     * Casts to FileAttachment, which the image, audio and video attachments also go through. A
     * location or any other attachment class would throw ClassCastException.
     */
    private JsonObject getFileAttachment(MsgAttachment attachment) {
        JsonObject jsonObject = new JsonObject();
        FileAttachment fileAttachment = (FileAttachment) attachment;
        jsonObject.addProperty("path", fileAttachment.getPath());
        jsonObject.addProperty("size", fileAttachment.getSize());
        jsonObject.addProperty("md5", fileAttachment.getMd5());
        jsonObject.addProperty("url", fileAttachment.getUrl());
        jsonObject.addProperty("displayName", fileAttachment.getDisplayName());
        jsonObject.addProperty("extension", fileAttachment.getExtension());
        jsonObject.addProperty("nosTokenSceneKey", fileAttachment.getNosTokenSceneKey());
        jsonObject.addProperty("forceUpload", fileAttachment.isForceUpload());
        jsonObject.addProperty("thumbPath", fileAttachment.getThumbPath());
        jsonObject.addProperty("fileName", fileAttachment.getFileName());
        return jsonObject;
    }

    private JsonObject getImageAttachment(MsgAttachment attachment) {
        // Image, audio and video JSON start from the file fields and add their own. Location
        // builds a new object.
        JsonObject jsonObject = getFileAttachment(attachment);
        ImageAttachment imageAttachment = (ImageAttachment) attachment;
        jsonObject.addProperty("width", imageAttachment.getWidth());
        jsonObject.addProperty("height", imageAttachment.getHeight());
        jsonObject.addProperty("thumbUrl", imageAttachment.getThumbUrl());
        return jsonObject;
    }

    private JsonObject getAudioAttachment(MsgAttachment attachment) {
        JsonObject jsonObject = getFileAttachment(attachment);
        // Audio only adds duration to the file fields.
        jsonObject.addProperty("duration", ((AudioAttachment) attachment).getDuration());
        return jsonObject;
    }

    private JsonObject getLocationAttachment(MsgAttachment attachment) {
        JsonObject jsonObject = new JsonObject();
        // Location has no file fields, so it builds a new object with its own three keys.
        LocationAttachment locationAttachment = (LocationAttachment) attachment;
        jsonObject.addProperty("longitude", locationAttachment.getLongitude());
        jsonObject.addProperty("latitude", locationAttachment.getLatitude());
        jsonObject.addProperty("address", locationAttachment.getAddress());
        return jsonObject;
    }

    private JsonObject getVideoAttachment(MsgAttachment attachment) {
        JsonObject jsonObject = getFileAttachment(attachment);
        // Video adds size, duration and thumbnail URL on top of the file fields, like image does.
        VideoAttachment videoAttachment = (VideoAttachment) attachment;
        jsonObject.addProperty("width", videoAttachment.getWidth());
        jsonObject.addProperty("height", videoAttachment.getHeight());
        jsonObject.addProperty("duration", videoAttachment.getDuration());
        jsonObject.addProperty("thumbUrl", videoAttachment.getThumbUrl());
        return jsonObject;
    }

    /**
     * Chooses the converter from the message type, not from the attachment's class, so the type
     * and the attachment must agree or the cast in the converter throws. Every other type,
     * including text, tip, notification and custom, returns null.
     */
    private JsonObject attachmentBuilder(MsgTypeEnum typeEnum, MsgAttachment attachment) {

        switch (typeEnum) {
            case image:
                return getImageAttachment(attachment);
            case audio:
                return getAudioAttachment(attachment);
            case video:
                return getVideoAttachment(attachment);
            case location:
                return getLocationAttachment(attachment);
            case file:
                return getFileAttachment(attachment);
            default:
                return null;
        }
    }
}
