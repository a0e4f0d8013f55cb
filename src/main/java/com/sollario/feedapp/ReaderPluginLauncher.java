/*
 * Flutter plug-in that opens the edition reader and carries its events back to Dart. "openReader"
 * writes the metering rules into UserMetering's static fields and then starts
 * FlutterPopupsReaderContainerActivity with the edition guid and feed address as extras. The
 * static channel set on attach is also used by sendEvent and by UserMetering.checkAccess to call
 * into Dart.
 */
package com.sollario.feedapp;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity;

import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Flutter plug-in that opens the edition reader. The open call carries the edition guid, the
 * feed's address and the metering rules; the reader reports its events on channel.
 */
public class ReaderPluginLauncher implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.sollario.feedapp/reader";
    public static MethodChannel channel;

    private Context applicationContext;

    /**
     * Events are dropped without error when no engine is attached.
     */
    public static void sendEvent(String name, Map<String, Object> arguments) {
        if (channel != null) {
            channel.invokeMethod(name, arguments);
        }
    }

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
        if (!"openReader".equals(call.method)) {
            result.notImplemented();
            return;
        }
        // A missing "maxPageCount" reads as null and becomes 0.
        Integer maxPageCount = call.argument("maxPageCount");
        UserMetering.maxPageCount = maxPageCount == null ? 0 : maxPageCount;
        // Boolean.TRUE.equals treats a missing or non-boolean argument as false.
        UserMetering.meteringEnabled = Boolean.TRUE.equals(call.argument("meteringEnabled"));
        UserMetering.hasMetering = Boolean.TRUE.equals(call.argument("hasMetering"));
        // Cleared on each open, so a metering close from an earlier session is not reported again.
        UserMetering.hasExceded = false;
        Intent intent = new Intent(applicationContext, FlutterPopupsReaderContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing guid or feed address is put as a null extra.
        intent.putExtra(PSPopupContainerActivity.EXTRA_EDITION_GUID, (String) call.argument("editionGuid"));
        intent.putExtra(PSPopupContainerActivity.EXTRA_FEED_URL, (String) call.argument("feedUrl"));
        applicationContext.startActivity(intent);
        result.success(null);
    }
}
