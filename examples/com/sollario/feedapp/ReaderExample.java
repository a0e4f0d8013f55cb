package com.sollario.feedapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.reader_sdk.EditionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/**
 * The README's start for the reader: plays the Flutter app's part. It attaches
 * ReaderPluginLauncher, opens the edition whose feed is at -DfeedUrl, moves through the
 * articles, closes the reader and prints each event that reaches the Dart side.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {
    @Test
    public void run() throws Exception {
        DartSide dart = new DartSide(new ReaderPluginLauncher(), ReaderPluginLauncher.CHANNEL);
        dart.call(ReaderPluginLauncher.CHANNEL, "openReader", Map.of("editionGuid", "sussex-2026-12-17",
                "feedUrl", System.getProperty("feedUrl"), "maxPageCount", 0, "meteringEnabled", false, "hasMetering", false));
        ActivityController<FlutterPopupsReaderContainerActivity> reader = Robolectric.buildActivity(
                FlutterPopupsReaderContainerActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        EditionServer.idleUntil(() -> !dart.calls.isEmpty());
        ViewPager pager = reader.get().findViewById(R.id.reader_pager);
        for (int i = 1; pager != null && i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        reader.pause().stop().destroy();
        dart.calls.forEach(call -> System.out.println("Dart side got: " + call.method + " " + call.arguments));
    }
}
