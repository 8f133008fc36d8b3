/*
 * Bridges audio recording and SDK cache management to Flutter. One instance serves both a method
 * channel and an event channel. Method calls start, stop or cancel the AudioRecorder built in the
 * constructor, and the recorder's callback then pushes JSON events through whatever sink onListen
 * last supplied. Cache calls map integer indexes from Dart onto DirCacheFileType and answer
 * asynchronously from the MiscService callback.
 */
package com.welvefen.nim_flutter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.misc.DirCacheFileType;
import com.netease.nimlib.sdk.misc.MiscService;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NimUtilPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private static final String TAG = NimUtilPlugin.class.getSimpleName();

    private static final String METHOD_CHANNEL = "com.welvefen.nim_flutter/util_method";

    private static final String EVENT_CHANNEL = "com.welvefen.nim_flutter/util_event";
    private PluginRegistry.Registrar registrar;
    /**
     * Set by onListen and null until Dart subscribes; every recorder callback checks it, so
     * recording events that happen before a subscription are dropped.
     */
    private EventChannel.EventSink eventSink;
    private AudioRecorder audioRecorder;

    static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
        EventChannel event = new EventChannel(registrar.messenger(), EVENT_CHANNEL);
        NimUtilPlugin plugin = new NimUtilPlugin(registrar);
        channel.setMethodCallHandler(plugin);
        event.setStreamHandler(plugin);
    }

    /**
     * The recorder is created once per plugin instance, bound to registrar.activeContext() at
     * registration time, and records AAC. Stop and cancel both go through completeRecord, and the
     * outcome of a recording reaches Dart only as an event, never in a method reply.
     */
    private NimUtilPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
        IAudioRecordCallback audioRecordCallback = new IAudioRecordCallback() {
            @Override
            public void onRecordReady() {

            }

            @Override
            public void onRecordStart(File audioFile, RecordType recordType) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject object = new JsonObject();
                    // Each event is a JSON object whose eventType is the EventType ordinal, so a
                    // start sends {"eventType":0}.
                    object.addProperty("eventType", EventType.RecordStart.ordinal());
                    eventSink.success(gson.toJson(object));
                }
            }

            @Override
            public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject object = new JsonObject();
                    // Success sends ordinal 1, RecordEnd, with the file path under "data" and the
                    // length the recorder reports under "duration".
                    object.addProperty("eventType", EventType.RecordEnd.ordinal());
                    object.addProperty("data", audioFile.getPath());
                    object.addProperty("duration", audioLength);
                    eventSink.success(gson.toJson(object));
                }
            }

            @Override
            public void onRecordFail() {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject object = new JsonObject();
                    // A failed recording is reported as RecordInterruptEnd, ordinal 5, rather than
                    // as a type of its own.
                    object.addProperty("eventType", EventType.RecordInterruptEnd.ordinal());
                    eventSink.success(gson.toJson(object));
                }
            }

            @Override
            public void onRecordCancel() {
                if (eventSink != null) {
                    Gson gson = new Gson();
                    JsonObject object = new JsonObject();
                    // Cancellation sends ordinal 3, RecordCanceled.
                    object.addProperty("eventType", EventType.RecordCanceled.ordinal());
                    eventSink.success(gson.toJson(object));
                }
            }

            @Override
            public void onRecordReachedMaxTime(int maxTime) {

            }
        };
        audioRecorder = new AudioRecorder(registrar.activeContext(), RecordType.AAC, 60, audioRecordCallback);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Both callbacks capture this call's result and are built on every call, but only the two
        // cache cases attach one. For those cases the reply is sent later from the SDK callback,
        // not inside the switch.
        RequestCallbackWrapper<Void> clearCallback = new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int i, Void aVoid, Throwable throwable) {
                // Code 200 is reported as 0 and any other code is passed through unchanged, so
                // Dart sees 0 for success and the raw SDK code otherwise.
                if (i == 200) {
                    result.success(0);
                } else {
                    result.success(i);
                }
            }
        };
        RequestCallbackWrapper<Long> sizeCallback = new RequestCallbackWrapper<Long>() {
            @Override
            public void onResult(int i, Long aLong, Throwable throwable) {
                // Success returns the size from the SDK; any other code returns -1, which can
                // never be a real size.
                if (i == 200) {
                    result.success(aLong);
                } else {
                    result.success(-1);
                }
            }
        };
        switch (call.method) {
            case "isRecording":
                // 是否在录音
                result.success(audioRecorder != null && audioRecorder.isRecording());
                break;
            case "recordForDuration":
                // 开始录音
                audioRecorder.startRecord();
                result.success(0);
                break;
            case "stopRecord":
                if (audioRecorder != null && audioRecorder.isRecording()) {
                    // The boolean argument is the only difference between stop (false) and cancel
                    // (true). When nothing is recording, the call is skipped and 0 is still
                    // returned.
                    audioRecorder.completeRecord(false);
                }
                result.success(0);
                break;
            case "cancelRecord":
                if (audioRecorder != null && audioRecorder.isRecording()) {
                    audioRecorder.completeRecord(true);
                }
                result.success(0);
                break;
            case "getSizeOfDirCache":
                // 获取缓存文件大小
                List<DirCacheFileType> dirTypes = new ArrayList<>();
                // Each integer is an index into DirCacheFileType.values(), so 0 selects the first
                // constant; an index outside the enum throws ArrayIndexOutOfBoundsException before
                // any SDK call is made.
                for (int type : call.<List<Integer>>argument("fileTypes")) {
                    dirTypes.add(DirCacheFileType.values()[type]);
                }
                NIMClient.getService(MiscService.class).getSizeOfDirCache(dirTypes, 0, 0).setCallback(sizeCallback);
                break;
            case "clearDirCache":
                // 清理缓存文件
                List<DirCacheFileType> clearTypes = new ArrayList<>();
                for (int type : call.<List<Integer>>argument("fileTypes")) {
                    clearTypes.add(DirCacheFileType.values()[type]);
                }
                NIMClient.getService(MiscService.class).clearDirCache(clearTypes, 0, 0).setCallback(clearCallback);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        // Only the latest sink is kept, so a second subscription replaces the first.
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        Log.e(TAG, "onCancel() called with: o = [" + o + "]");
    }

    /**
     * Only the ordinal crosses to Dart, so these constants must keep their order; inserting or
     * reordering one changes the numbers Dart receives.
     */
    private enum EventType {
        // 录音开始
        RecordStart,
        // 录音结束
        RecordEnd,
        // 录音中
        RecordProgress,
        // 录音已取消
        RecordCanceled,
        // 录音意外中断
        RecordInterruptBegin,
        //  意外中断后录音终止
        RecordInterruptEnd
    }
}
