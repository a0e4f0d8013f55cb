/*
 * Flutter plug-in that turns two channel calls into article screens. Attaching stores the
 * application context and binds the shared static channel to this handler, and detaching unbinds
 * it. "openArticle" starts WebViewFull and "openArticleSimple" starts WebViewFullSimple; each
 * first leaves the call's arguments in the ExtendedDataHolder singleton for the screen to read.
 * Any other method is answered as not implemented.
 */
package com.sollario.feedapp;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Flutter plug-in that opens the article screens. The call's map (holding "webViewData") is
 * handed to the screen through ExtendedDataHolder under "data"; the screens talk back on channel.
 */
public class ArticleSDKLauncher implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.sollario.feedapp/article";
    /**
     * Static so the article screens can call back to Dart without a reference to the plug-in; it
     * is null before attach and after detach.
     */
    public static MethodChannel channel;

    private Context applicationContext;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        applicationContext = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Class<?> screen;
        if ("openArticle".equals(call.method)) {
            screen = WebViewFull.class;
        } else if ("openArticleSimple".equals(call.method)) {
            screen = WebViewFullSimple.class;
        } else {
            result.notImplemented();
            return;
        }
        // The arguments go into the process-wide holder instead of the Intent, and a second open
        // replaces the "data" entry left by the first.
        ExtendedDataHolder.getInstance().putExtra("data", call.arguments);
        Intent intent = new Intent(applicationContext, screen);
        // The start is made from the application context rather than an activity, so Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
        // Success is sent as soon as the start is requested, not once the screen is showing.
        result.success(null);
    }
}
