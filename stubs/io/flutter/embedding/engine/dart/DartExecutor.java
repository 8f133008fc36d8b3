// Stand-in for the Flutter engine's DartExecutor, the engine's BinaryMessenger. There is no Dart VM:
// it keeps each channel's Java handler by name so the host playing the Dart side can call it, and
// hands every invokeMethod made from Java to that host.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    /** The Dart side of the channels, as the host plays it. */
    public interface DartSide {
        void onInvokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback);
    }

    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private DartSide dartSide;

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback) {
        if (dartSide != null) {
            dartSide.onInvokeMethod(channel, method, arguments, callback);
        } else if (callback != null) {
            callback.notImplemented();
        }
    }

    public MethodChannel.MethodCallHandler getMethodCallHandler(String channel) {
        return methodHandlers.get(channel);
    }

    public EventChannel.StreamHandler getStreamHandler(String channel) {
        return streamHandlers.get(channel);
    }

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }
}
