/*
 * Tests PSContentManager's edition loading against the local server: normal and popup loads,
 * falling back to a stored copy once the server stops, and the ContentException reason given for
 * each kind of failure. load turns the callback API into a blocking call by idling until either
 * listener method has put an edition or an exception into answer. The last test checks which font
 * sizes FontAdjusterView reports through the shared ActionManager.
 */
package com.sollario.reader_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.SeekBar;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.ActionManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderContentTest {
    final Context context = RuntimeEnvironment.getApplication();
    final PSContentManager manager = new PSContentManager(context);
    final EditionServer server;
    /**
     * Both listener methods write here; it is reset before each load so the wait covers only the
     * new result.
     */
    Object answer;
    /**
     * This is passed to getEdition on every load; one test sets it to null to see how a load
     * behaves without a guid.
     */
    String guid = "sussex-2026-12-17";

    public ReaderContentTest() throws Exception {
        server = new EditionServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The Boolean parameters are boxed so a test can pass null and leave a flag unset. The result
     * is null if nothing arrives within the wait.
     */
    Object load(String url, String pageType, Boolean bookmarked, Boolean downloaded) throws Exception {
        ContentOptions options = new ContentOptions();
        options.pageType = pageType;
        options.bookmarked = bookmarked;
        options.downloaded = downloaded;
        answer = null;
        manager.getEdition(guid, url, options, new IContentManager.IContentListener<ReaderEdition>() {
            @Override
            public void deliverContent(ReaderEdition edition) {
                answer = edition;
            }

            @Override
            public void failed(ContentException exception) {
                answer = exception;
            }
        });
        EditionServer.idleUntil(() -> answer != null);
        return answer;
    }

    @Test
    public void normalLoadDeliversTheEditionWithItsPages() throws Exception {
        // The popup list URL is expected to point at the same server the edition came from.
        ReaderEdition edition = (ReaderEdition) load(server.url("edition.json"), "normal", null, null);
        assertEquals("17 December 2026", edition.getName());
        assertEquals(7, edition.getPages().size());
        assertEquals("Sport", edition.getSections().get(1).name);
        assertEquals(server.url("pagelist.json"), edition.getPopupListUrl());
        assertFalse(edition.isFromCache());
    }

    @Test
    public void popupLoadDeliversTheArticlesUnderTheirPages() throws Exception {
        // Each popup article carries its parent page number; the four articles are expected to sit
        // under pages 1, 2, 3 and 6.
        ReaderEdition edition = (ReaderEdition) load(server.url("edition.json"), "popup", null, null);
        List<Integer> parents = new ArrayList<>();
        for (ReaderPage article : edition.getArticles()) {
            parents.add(article.getParentPage());
        }
        assertEquals(List.of(1, 2, 3, 6), parents);
        assertEquals("Albion win the derby", edition.getArticles().get(3).getTitle());
    }

    @Test
    public void withTheServerGoneTheCachedCopyIsMergedWithTheStoredEdition() throws Exception {
        // The first load marks the edition bookmarked. With the server stopped, the second load is
        // expected to come from the stored copy, carrying both the earlier bookmark flag and the
        // new downloaded flag, with every page marked as cached.
        load(server.url("edition.json"), "normal", true, null);
        server.stop();
        ReaderEdition edition = (ReaderEdition) load(server.url("edition.json"), "normal", null, true);
        assertTrue(edition.isFromCache());
        assertTrue(edition.isBookmarked());
        assertTrue(edition.isDownloaded());
        assertEquals(7, edition.getPages().size());
        for (BaseReaderPage page : edition.getPages()) {
            assertTrue(page.isFromCache());
        }
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // The files are written under target before each run, replacing older copies. An edition
        // without pages is expected to give CACHE_ERROR, an HTML body PARSE_ERROR, and a 404 from
        // the main server NETWORK_ERROR.
        Files.createDirectories(Paths.get("target/nopages"));
        Files.write(Paths.get("target/nopages/edition.json"), "{\"guid\": \"x\", \"name\": \"No pages\"}".getBytes());
        Files.write(Paths.get("target/nopages/broken.json"), "<html>Not found</html>".getBytes());
        EditionServer noPages = new EditionServer("target/nopages");
        Object answer = load(noPages.url("edition.json"), "normal", null, null);
        assertEquals(ContentException.Reason.CACHE_ERROR, ((ContentException) answer).getReason());
        answer = load(noPages.url("broken.json"), "normal", null, null);
        noPages.stop();
        assertEquals(ContentException.Reason.PARSE_ERROR, ((ContentException) answer).getReason());
        answer = load(server.url("missing.json"), "normal", null, null);
        assertEquals(ContentException.Reason.NETWORK_ERROR, ((ContentException) answer).getReason());
        // With a null guid, a load after the server stops is expected to fail with PARSE_ERROR
        // rather than come from a stored copy.
        guid = null;
        load(server.url("edition.json"), "normal", null, null);
        server.stop();
        answer = load(server.url("edition.json"), "normal", null, null);
        assertEquals(ContentException.Reason.PARSE_ERROR, ((ContentException) answer).getReason());
    }

    @Test
    public void fontAdjusterPreviewsSavesAndRestoresTheSize() {
        List<Integer> sizes = new ArrayList<>();
        // The listener collects the FONT_SIZE of every action from the shared ReaderManager and is
        // unregistered before the assertion. The expected order is 130 for the preview and 130
        // again on save, then 120 for the second preview and 100 when it is hidden unsaved.
        ActionManager.IActionListener listener = action -> sizes.add((Integer) action.getParams().get(Action.ActionParam.FONT_SIZE));
        ReaderManager.getInstance().getActionManager().register(listener);
        FontAdjusterView saved = new FontAdjusterView(context);
        ((SeekBar) saved.findViewById(R.id.fontadjuster_seekBar)).setProgress(3);
        saved.findViewById(R.id.fontadjuster_savebtn).performClick();
        FontAdjusterView closed = new FontAdjusterView(context);
        ((SeekBar) closed.findViewById(R.id.fontadjuster_seekBar)).setProgress(2);
        closed.hideFontAdjuster();
        ReaderManager.getInstance().getActionManager().unregister(listener);
        assertEquals(List.of(130, 130, 120, 100), sizes);
    }
}
