/*
 * Opens the reader through ReaderPluginLauncher's channel, using an edition feed from a local
 * EditionServer, and waits until the first page report or a finish before asserting. The tests
 * move the reader's pager and check the page-change, access-check and close reports sent to the
 * Dart side. They also cover the local page cap, text zoom that lasts across readers, and how
 * pages group into spreads and sections. A server is started per test instance and stopped after
 * each test.
 */
package com.sollario.feedapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.sollario.feedapp.DartSide;
import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.reader_sdk.EditionServer;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.ReaderFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReaderScreenTest {
    final DartSide dart = new DartSide(new ReaderPluginLauncher(), ReaderPluginLauncher.CHANNEL);
    final EditionServer server;

    /**
     * Creating the server binds a loopback socket and can throw, so the constructor declares
     * Exception.
     */
    public ReaderScreenTest() throws Exception {
        server = new EditionServer();
    }

    /**
     * Stopping after each test frees the server's port and thread, since JUnit builds a new server
     * for every test method.
     */
    @After
    public void stop() {
        server.stop();
    }

    /**
     * Earlier calls are cleared so the assertions see only this opening. maxPageCount,
     * meteringEnabled and hasMetering go into openReader unchanged.
     */
    ActivityController<FlutterPopupsReaderContainerActivity> open(int maxPageCount, boolean meteringEnabled, boolean hasMetering)
            throws Exception {
        dart.calls.clear();
        dart.call(ReaderPluginLauncher.CHANNEL, "openReader", Map.of("editionGuid", "sussex-2026-12-17",
                "feedUrl", server.url("edition.json"), "maxPageCount", maxPageCount,
                "meteringEnabled", meteringEnabled, "hasMetering", hasMetering));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<FlutterPopupsReaderContainerActivity> reader =
                Robolectric.buildActivity(FlutterPopupsReaderContainerActivity.class, intent).setup();
        // The edition loads over HTTP off the main thread, so the looper is idled until a page
        // report arrives or the reader finishes, as it does on refused access. A timeout returns
        // silently.
        EditionServer.idleUntil(() -> dart.last("editionArticlePageChanged") != null || reader.get().isFinishing());
        return reader;
    }

    static void showArticle(ActivityController<?> reader, int position) {
        ((ViewPager) reader.get().findViewById(R.id.reader_pager)).setCurrentItem(position);
        // Idling after setCurrentItem lets the page-change handling and its channel calls run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView article(ActivityController<?> reader) {
        ViewPager pager = reader.get().findViewById(R.id.reader_pager);
        // Child 0 is the first view the pager added, which is the first article when the reader
        // opens at item 0.
        return (WebView) pager.getChildAt(0);
    }

    @Test
    public void pageChangesReachFlutterWithPageSectionAndGuid() throws Exception {
        // With checkAccess answered true, the first report gives page "1" of "4". Four groups
        // match the served seven pages paired after page 1: 1, 2 & 3, 4 & 5, 6 & 7. Note the guid
        // key is spelled "editionguid".
        dart.answers.put("checkAccess", true);
        ActivityController<FlutterPopupsReaderContainerActivity> reader = open(0, false, true);
        assertEquals(Map.of("editionDate", "17 December 2026", "pageNumber", "1", "totalPageCount", "4",
                "pageSection", "News", "editionguid", "sussex-2026-12-17"), dart.last("editionArticlePageChanged"));
        assertEquals("[1]", new JSONObject((String) dart.last("checkAccess")).get("pagesViewed").toString());

        // Item 1 is a spread, so the report names page "2" while checkAccess lists both 2 and 3 as
        // viewed.
        showArticle(reader, 1);
        assertEquals("2", ((Map<?, ?>) dart.last("editionArticlePageChanged")).get("pageNumber"));
        assertEquals("[2,3]", new JSONObject((String) dart.last("checkAccess")).get("pagesViewed").toString());

        showArticle(reader, 3);
        assertEquals("Sport", ((Map<?, ?>) dart.last("editionArticlePageChanged")).get("pageSection"));
        assertFalse(reader.get().isFinishing());
        // Closing via the lifecycle with no cap or refusal is expected to send closeReader with
        // isMetering false.
        reader.pause().stop().destroy();
        assertEquals(Map.of("isMetering", false, "editionguid", "sussex-2026-12-17"), dart.last("closeReader"));
    }

    @Test
    public void theLocalPageCapClosesTheReader() throws Exception {
        // With maxPageCount 2 and no Dart access check, the reader is expected to stay open after
        // two viewed items and finish on the third, reporting isMetering true on close.
        ActivityController<FlutterPopupsReaderContainerActivity> reader = open(2, false, false);
        showArticle(reader, 1);
        assertFalse(reader.get().isFinishing());
        showArticle(reader, 2);
        assertTrue(reader.get().isFinishing());
        reader.pause().stop().destroy();
        assertEquals(true, ((Map<?, ?>) dart.last("closeReader")).get("isMetering"));
    }

    @Test
    public void aRefusingCheckAccessClosesTheReader() throws Exception {
        // A false checkAccess is expected to finish the reader during open, which is why open also
        // stops waiting on isFinishing.
        dart.answers.put("checkAccess", false);
        ActivityController<FlutterPopupsReaderContainerActivity> reader = open(0, false, true);
        assertTrue(reader.get().isFinishing());
        reader.pause().stop().destroy();
        assertEquals(true, ((Map<?, ?>) dart.last("closeReader")).get("isMetering"));
    }

    @Test
    public void theFontAdjusterSetsTheArticlesTextZoomForLaterReadersToo() throws Exception {
        ActivityController<FlutterPopupsReaderContainerActivity> reader = open(0, false, false);
        // The zoom pairs seen here and in ReaderContentTest fit 100 + 10 × progress: 5 gives 150
        // and 2 gives 120. Closing with the button without saving returns to 100. Saving 120 is
        // expected to carry over to a reader opened afterwards.
        assertEquals(100, article(reader).getSettings().getTextZoom());
        View adjuster = reader.get().findViewById(R.id.font_adjuster);
        reader.get().findViewById(R.id.font_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, adjuster.getVisibility());
        ((SeekBar) reader.get().findViewById(R.id.fontadjuster_seekBar)).setProgress(5);
        assertEquals(150, article(reader).getSettings().getTextZoom());
        reader.get().findViewById(R.id.font_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, adjuster.getVisibility());
        assertEquals(100, article(reader).getSettings().getTextZoom());
        reader.get().findViewById(R.id.font_button).performClick();
        ((SeekBar) reader.get().findViewById(R.id.fontadjuster_seekBar)).setProgress(2);
        reader.get().findViewById(R.id.fontadjuster_savebtn).performClick();
        assertEquals(120, article(reader).getSettings().getTextZoom());
        reader.pause().stop().destroy();

        assertEquals(120, article(open(0, false, false)).getSettings().getTextZoom());
    }

    @Test
    public void pagesGroupIntoSpreadsAndSectionsRunToTheNextStart() throws Exception {
        // Six pages form the groups {1}, {2, 3}, {4, 5} and {6}. So page 5 is in group 2, a
        // missing page such as 9 gives -1, and the labels join the pages of a spread with " & ".
        List<BaseReaderPage> pages = new ArrayList<>();
        for (int pnum = 1; pnum <= 6; pnum++) {
            pages.add(new BaseReaderPage(pnum));
        }
        ReaderFragment fragment = ReaderFragment.newInstance(new ReaderEdition("e", "e", "", null, new ArrayList<>(), pages), 100);
        assertEquals(2, fragment.getPageGroups().getIndexForPnum(5));
        assertEquals(-1, fragment.getPageGroups().getIndexForPnum(9));
        assertEquals("1", fragment.getPageNumberString(0));
        assertEquals("4 & 5", fragment.getPageNumberString(2));
        assertEquals("6", fragment.getPageNumberString(3));

        FlutterPopupsReaderContainerActivity reader = open(0, false, false).get();
        // Page 0 has no section. Page 3 is still News, and pages 4 through 7 are Sport, so each
        // section is expected to run from its first page up to the next section's first page.
        assertEquals("", reader.getSectionByPageNumber(0));
        assertEquals("News", reader.getSectionByPageNumber(3));
        assertEquals("Sport", reader.getSectionByPageNumber(4));
        assertEquals("Sport", reader.getSectionByPageNumber(7));
    }
}
