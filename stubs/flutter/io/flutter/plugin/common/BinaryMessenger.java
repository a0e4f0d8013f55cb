// Stand-in for Flutter's engine messenger (the Flutter engine is on no registry here).
// It joins the platform side's channel handlers to a Dart side in the same process: the
// README's examples and the tests play the Dart side through setDartHandler and callPlatform.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    /** The Dart side listens on a channel; calls that the platform invokes reach this handler. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** The Dart side calls a method on a channel; the plug-in's handler answers through result. */
    public void callPlatform(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    void setPlatformHandler(String channel, MethodChannel.MethodCallHandler handler) {
        platformHandlers.put(channel, handler);
    }

    void callDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
