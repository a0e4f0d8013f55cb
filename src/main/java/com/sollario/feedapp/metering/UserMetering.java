package com.sollario.feedapp.metering;

import android.app.Activity;

import com.sollario.feedapp.ReaderPluginLauncher;

import org.json.JSONObject;

import io.flutter.plugin.common.MethodChannel;

/** The reader's metering rules, set by ReaderPluginLauncher's open call. */
public class UserMetering {
    public static boolean hasMetering;
    public static boolean meteringEnabled;
    /** The local page cap; 0 leaves the check to Flutter. */
    public static int maxPageCount;
    /** Set when metering closes the reader; reported and cleared when it closes. */
    public static boolean hasExceded;

    public static boolean exceedsMaxPageCount(int maxPageCount, int pageNumber) {
        return pageNumber > maxPageCount;
    }

    /**
     * Records the pages viewed and asks Flutter ("checkAccess") whether they may be read; a
     * false answer closes the reader as a metering close.
     */
    public static void checkAccess(JSONObject pages, Activity activity) {
        MeteringSingleton.getInstance().addPagesViewed(pages);
        ReaderPluginLauncher.channel.invokeMethod("checkAccess", pages.toString(), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                if (Boolean.FALSE.equals(result)) {
                    hasExceded = true;
                    activity.finish();
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });
    }
}
