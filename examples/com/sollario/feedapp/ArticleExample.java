package com.sollario.feedapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The README's start for the article screens: plays the Flutter app's part. It attaches
 * ArticleSDKLauncher, opens the sample article (three pages in two sections, one with a gallery,
 * one metered), prints what the screen shows and each call that reaches the Dart side.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleExample {
    @Test
    public void run() {
        DartSide dart = new DartSide(new ArticleSDKLauncher(), ArticleSDKLauncher.CHANNEL);
        HashMap<String, String> args = new HashMap<>();
        args.put("webViewData", ArticleScreensTest.DATA);
        dart.call(ArticleSDKLauncher.CHANNEL, "openArticle", args);
        WebViewFull screen = Robolectric.buildActivity(WebViewFull.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen shows: " + ((TextView) screen.findViewById(R.id.bottombar_text)).getText());
            System.out.println("  page document: " + ArticleScreensTest.document(ArticleScreensTest.page(screen, i)));
        }
        dart.calls.forEach(call -> System.out.println("Dart side got: " + call.method + " " + call.arguments));
    }
}
