/*
 * Drives the article screens under Robolectric by acting as the Dart end of the launcher's method
 * channel. Each test asks the launcher to open a screen with the payload in data, takes the intent
 * it starts, and builds that activity. It then presses views and checks both the screen and the
 * channel calls recorded by dart. JUnit creates a new instance for each test method, so dart's
 * recorded calls and answers and the data field never carry over between tests. The static helpers
 * read the pager's page views, the HTML each last loaded, and the bottom bar's page label.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollario.feedapp.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {
    /**
     * Three pages start at index 0, with meteringMaxCount 1 and meteringStartCount 0. The link
     * tests expect the token to be appended to account links. Page one holds a two-image gallery,
     * page two is metered, and page three's empty action list is why share is expected to be
     * hidden there. The sections run News, Sport, News, which the page browser is expected to
     * regroup.
     */
    static final String DATA = "{webViewProperties: {startIndex: 0, toolbarColor: '1E3A5F', toolbarIconColor: 'FFFFFF',"
            + " textSizeMultiplier: 1.0, loginState: 'loggedout', meteringMaxCount: 1, meteringStartCount: 0,"
            + " hasPageBrowser: true, userToken: 'tok', fontsData: 'body{font-family:serif}'}, webViewPages: ["
            + " {section: 'News', title: 'Pier', subtitle: 'Storm', html: '<p>Pier</p>', actions: ['share', 'bookmark', 'textSize'],"
            + "  gallery: [{image: 'http://localhost/a.jpg', properties: {width: 4, height: 3}}, {image: 'http://localhost/b.jpg'}]},"
            + " {section: 'Sport', title: 'Derby', html: '<p>Derby</p>', accessLevel: 'metered', actions: ['share', 'bookmark', 'textSize']},"
            + " {section: 'News', title: 'Budget', coverImage: 'http://localhost/c.jpg', html: '<p>Budget</p>', actions: []}]}";

    /**
     * Creating it attaches a fresh launcher to a test messenger, so every call the launcher sends
     * back is captured here.
     */
    final DartSide dart = new DartSide(new ArticleSDKLauncher(), ArticleSDKLauncher.CHANNEL);
    /**
     * This is kept per instance so a test can edit the payload before a second open.
     */
    String data = DATA;

    <T extends Activity> T open(String method, Class<T> screen) {
        // The payload goes under the key "webViewData". The launcher must start exactly one
        // activity, whose class is checked against screen before the activity is created, started
        // and resumed with that same intent.
        HashMap<String, String> args = new HashMap<>();
        args.put("webViewData", data);
        dart.call(ArticleSDKLauncher.CHANNEL, method, args);
        // getNextStartedActivity removes the intent it returns, so a later open or nextStarted
        // only sees starts made after this one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Idling the main looper for a second of simulated time lets scrolling, posted work and
     * channel sends finish before the caller asserts.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String pageText(Activity activity) {
        // The tests expect this label in the form "Page n of m" on article screens and "Image n of
        // m" in the gallery.
        return ((TextView) activity.findViewById(R.id.bottombar_text)).getText().toString();
    }

    static String document(WebView page) {
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    static WebContentView page(WebViewFull screen, int position) {
        // Positions follow the adapter's containers in payload order, so position 1 is the metered
        // second page whatever order the page browser shows.
        return ((MyPagerAdapter) ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter()).getContainers().get(position);
    }

    static Intent nextStarted() {
        // Each call removes one started intent, so link tests must read them in the order the
        // links were followed.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pagesMoveWithThePageControlAndReportTheirIndex() {
        // Start index 0 gives page 1 of 3, with the previous button INVISIBLE so it keeps its
        // space in the bar.
        WebViewFull screen = open("openArticle", WebViewFull.class);
        assertEquals("Page 1 of 3", pageText(screen));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.previous_button).getVisibility());
        assertTrue(document(page(screen, 0)).contains("<p>Pier</p>"));

        // Moving to pager item 1 is expected to report pageIndex as the map {index: 1}, while
        // logEvent carries the index as the string "1".
        click(screen, R.id.next_button);
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Page 2 of 3", pageText(screen));
        assertEquals(Map.of("index", 1), dart.last("pageIndex"));
        assertEquals("1", dart.last("logEvent"));

        // On the last page next is hidden, and share is GONE because that page lists no actions.
        click(screen, R.id.next_button);
        assertEquals("Page 3 of 3", pageText(screen));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void toolbarSharesBookmarksAndCloses() {
        // The answer is set before open so it is already in place when the screen asks about the
        // bookmark during setup, which is why the active icon shows at start.
        dart.answers.put("isBookmarked", true);
        WebViewFull screen = open("openArticle", WebViewFull.class);
        ImageView bookmark = screen.findViewById(R.id.bookmark);
        assertEquals(R.drawable.bookmarkactive, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        // Each toolbar action sends the current page index as the string "0". Because the page
        // starts bookmarked, the first bookmark tap removes it and the second saves it again,
        // flipping the icon and the content description.
        click(screen, R.id.share);
        assertEquals("0", dart.last("shareArticle"));
        click(screen, R.id.bookmark);
        assertEquals("0", dart.last("removeArticle"));
        assertEquals(R.drawable.bookmarkinactive, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        click(screen, R.id.bookmark);
        assertEquals("0", dart.last("saveArticle"));
        assertEquals("Remove Bookmark Button", bookmark.getContentDescription());

        click(screen, R.id.back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void textSizePanelScalesEveryPage() {
        WebViewFull screen = open("openArticle", WebViewFull.class);
        View panel = screen.findViewById(R.id.view_textsize);
        click(screen, R.id.textsize);
        // The expected height is 250dp turned into pixels and rounded; at density 1.5 that is 375.
        assertEquals(Math.round(250 * screen.getResources().getDisplayMetrics().density), panel.getLayoutParams().height);

        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(5);
        // The raw progress 5 goes to Dart. The script multiplyFontSize(1.5) is expected on both
        // page views, not just the visible one.
        assertEquals(5, dart.last("updateFontSize"));
        assertEquals("multiplyFontSize(1.5)", shadowOf(page(screen, 0)).getLastEvaluatedJavascript());
        assertEquals("multiplyFontSize(1.5)", shadowOf(page(screen, 1)).getLastEvaluatedJavascript());

        // Saving collapses the panel by setting its height to 0.
        click(screen, R.id.btnsave);
        assertEquals(0, panel.getLayoutParams().height);
    }

    @Test
    public void pageBrowserListsSectionsInOrderAndJumpsToThePick() {
        WebViewFull screen = open("openArticle", WebViewFull.class);
        // Tapping the page label opens a dialog found by the tag "PAGEBROWSER". Rows group pages
        // by section in order of first appearance: a News header, then Pier and Budget, then a
        // Sport header and Derby. A row is either a header TextView or a layout holding a title
        // view.
        click(screen, R.id.bottombar_text);
        DialogFragment browser = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("PAGEBROWSER");
        ViewGroup list = browser.requireView().findViewById(R.id.page_browser_list);
        String[] expected = {"News", "Pier", "Budget", "Sport", "Derby"};
        for (int i = 0; i < expected.length; i++) {
            View row = list.getChildAt(i);
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.page_browser_item_title);
            assertEquals(expected[i], text.getText().toString());
        }
        // Row 4 is Derby, which is pager item 1, so a row index is not a pager index. Idling lets
        // the jump and the dialog's dismissal complete.
        list.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(browser.isRemoving() || !browser.isAdded());
    }

    @Test
    public void linksOpenLoginGalleryOrTheWebviewScreen() {
        WebViewFull screen = open("openArticle", WebViewFull.class);
        WebContentView page = page(screen, 0);
        // Links on the account host over https are expected to gain the payload's token, joined
        // with ? or with & when a query is already present. The same host over http is passed
        // unchanged to the webview activity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://account.newsroom.example/profile");
        assertEquals("https://account.newsroom.example/profile?token=tok", nextStarted().getStringExtra("url"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://account.newsroom.example/profile?tab=1");
        assertEquals("https://account.newsroom.example/profile?tab=1&token=tok", nextStarted().getStringExtra("url"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://account.newsroom.example/profile");
        Intent other = nextStarted();
        assertEquals(webview.class.getName(), other.getComponent().getClassName());
        assertEquals("http://account.newsroom.example/profile", other.getStringExtra("url"));

        // The gallery link opens GalleryActivity with the current page's two images sent as a
        // serializable list.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://gallery");
        Intent gallery = nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, ((List<?>) gallery.getSerializableExtra("galleryItems")).size());

        // The login link is expected to send showLogin with true and to close the article screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://login");
        assertEquals(true, dart.last("showLogin"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void meteredPagesCountAndShowTheNoticePastTheCap() {
        WebViewFull screen = open("openArticle", WebViewFull.class);
        // The first visit to the metered page sends incrementMetering with true and shows its
        // HTML, since the count of 0 is below the cap of 1.
        click(screen, R.id.next_button);
        assertEquals(true, dart.last("incrementMetering"));
        assertTrue(document(page(screen, 1)).contains("<p>Derby</p>"));

        // A second visit is expected to replace the metered page's HTML with a notice that links
        // to login and drops the article text. The unmetered first page keeps its content.
        click(screen, R.id.previous_button);
        click(screen, R.id.next_button);
        assertTrue(document(page(screen, 1)).contains("href=\"app://login\""));
        assertTrue(!document(page(screen, 1)).contains("Derby"));
        assertTrue(document(page(screen, 0)).contains("<p>Pier</p>"));

        // Starting straight on the metered page, and clearing earlier calls first, the open on its
        // own must send incrementMetering exactly once.
        data = DATA.replace("startIndex: 0", "startIndex: 1");
        dart.calls.clear();
        open("openArticle", WebViewFull.class);
        assertEquals(1, dart.calls.stream().filter(call -> call.method.equals("incrementMetering")).count());
    }
}
