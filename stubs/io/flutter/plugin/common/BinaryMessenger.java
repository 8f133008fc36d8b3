// Stand-in for the Flutter engine's BinaryMessenger. There is no Dart VM: channels register their
// Java handlers here by name, and calls from Java to Dart go to the host that plays the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** A call from Java to the Dart side of the channel. */
    void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback);
}
