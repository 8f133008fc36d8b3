// Stand-in for the Flutter engine's MessageCodec: values travel as Java objects, so a codec is only passed.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
