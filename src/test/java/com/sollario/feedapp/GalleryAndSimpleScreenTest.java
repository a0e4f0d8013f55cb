/*
 * Covers the simple article screen, the gallery and the webview activity. It borrows an
 * ArticleScreensTest instance for its open helper, payload and recorded channel calls, so channel
 * assertions read articles.dart. The gallery and webview tests build their activities directly
 * from hand-made intents instead of going through the channel.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.sollario.feedapp.gallery.GalleryActivity;
import com.sollario.feedapp.models.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalleryAndSimpleScreenTest {
    /**
     * A new instance per test method gives each test its own launcher attachment and empty call
     * record.
     */
    final ArticleScreensTest articles = new ArticleScreensTest();

    @Test
    public void simpleScreenPagesBookmarksAndScalesItsPage() {
        WebViewFullSimple screen = articles.open("openArticleSimple", WebViewFullSimple.class);
        // The simple screen has one page view that is reloaded on paging, so document(page) always
        // shows the current page's HTML.
        WebContentView page = screen.findViewById(R.id.webView);
        assertEquals("Page 1 of 3", ArticleScreensTest.pageText(screen));
        ArticleScreensTest.click(screen, R.id.next_button);
        assertEquals("Page 2 of 3", ArticleScreensTest.pageText(screen));
        assertEquals(Map.of("index", 1), articles.dart.last("pageIndex"));
        assertTrue(ArticleScreensTest.document(page).contains("<p>Derby</p>"));
        // As on the full screen, the first visit to the metered second page is expected to
        // increment metering.
        assertEquals(true, articles.dart.last("incrementMetering"));

        ArticleScreensTest.click(screen, R.id.bookmark);
        // Here the bookmark sends bookmarkArticle with the current index "1", instead of the save
        // and remove pair the full screen uses.
        assertEquals("1", articles.dart.last("bookmarkArticle"));
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(7);
        assertEquals(7, articles.dart.last("updateFontSize"));
        // Progress 7 is sent raw, and the page is expected to get multiplyFontSize(2.0).
        assertEquals("multiplyFontSize(2.0)", shadowOf(page).getLastEvaluatedJavascript());

        // The token is expected to be appended on this screen for this host too, with ? or &
        // chosen the same way as on the full screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://my.portal.example/account");
        assertEquals("https://my.portal.example/account?token=tok", ArticleScreensTest.nextStarted().getStringExtra("url"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://my.portal.example/account?tab=1");
        assertEquals("https://my.portal.example/account?tab=1&token=tok", ArticleScreensTest.nextStarted().getStringExtra("url"));
        ArticleScreensTest.click(screen, R.id.previous_button);
        ArticleScreensTest.click(screen, R.id.next_button);
        // Going away and back to the metered page past its cap is expected to show the login
        // notice in the single page view.
        assertTrue(ArticleScreensTest.document(page).contains("href=\"app://login\""));
    }

    @Test
    public void galleryPagesThroughItsImagesAndJumpsToThePick() {
        // Three default Image objects are enough, since the test only counts and pages through
        // them; the ArrayList makes the extra serializable.
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            images.add(new Image());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("galleryItems", images);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.gallery_viewpager);
        assertEquals("Image 1 of 3", ArticleScreensTest.pageText(gallery));
        ArticleScreensTest.click(gallery, R.id.next_button);
        assertEquals("Image 2 of 3", ArticleScreensTest.pageText(gallery));

        // The browser is found by the tag "GALLERYBROWSER". The test expects row 3 to select pager
        // item 2, so row indices run one ahead of image indices. On the last image the next button
        // is hidden.
        ArticleScreensTest.click(gallery, R.id.bottombar_text);
        DialogFragment browser = (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("GALLERYBROWSER");
        ViewGroup list = browser.requireView().findViewById(R.id.page_browser_list);
        list.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Image 3 of 3", ArticleScreensTest.pageText(gallery));
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.next_button).getVisibility());
    }

    @Test
    public void webviewShowsItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), webview.class).putExtra("url", "https://example.org/a");
        webview screen = Robolectric.buildActivity(webview.class, intent).setup().get();
        // The activity is expected to load the url extra directly into its WebView.
        assertEquals("https://example.org/a", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
