// Stand-in for the Flutter engine's FlutterNativeView (v1 embedding): only passed to view-destroy
// listeners, as null on a v2 engine.
package io.flutter.view;

public class FlutterNativeView {
}
