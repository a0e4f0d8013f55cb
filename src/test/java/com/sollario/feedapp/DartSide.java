/*
 * Plays the Dart end of one method channel for tests. It attaches a plug-in to a test
 * BinaryMessenger, sends it calls the way the app would, and records each call the plug-in sends
 * back, answering it from a per-method map.
 */
package com.sollario.feedapp;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Plays the Flutter app's part in tests: attaches a plug-in, calls it, records and answers its calls. */
public class DartSide {
    public final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * Calls are kept in arrival order and never cleared here; tests clear this list themselves
     * when they need a fresh view.
     */
    public final List<MethodCall> calls = new ArrayList<>();
    /**
     * A method with no entry is answered with success(null), not notImplemented, so the plug-in
     * sees a null result.
     */
    public final Map<String, Object> answers = new HashMap<>();

    public DartSide(FlutterPlugin plugin, String channel) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
        messenger.setDartHandler(channel, (call, result) -> {
            calls.add(call);
            result.success(answers.get(call.method));
        });
    }

    public void call(String channel, String method, Object arguments) {
        // Success and error replies are ignored; only notImplemented fails the test, naming the
        // method.
        messenger.callPlatform(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
                throw new AssertionError("not implemented: " + method);
            }
        });
    }

    /** The arguments of the last call of method, or null. */
    public Object last(String method) {
        // Every call is scanned and the last match wins, so repeated calls yield the newest
        // arguments. A null result can mean either no such call or a last call with null
        // arguments.
        Object found = null;
        for (MethodCall call : calls) {
            if (call.method.equals(method)) {
                found = call.arguments;
            }
        }
        return found;
    }
}
