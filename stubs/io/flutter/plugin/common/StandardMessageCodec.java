// Stand-in for the Flutter engine's StandardMessageCodec: values travel as Java objects, so it is only passed.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
