/*
 * Loads an edition in one or two downloads. getEdition fetches the feed on a background pool, and
 * download posts the outcome to the main looper, where EditionFeedListener parses it, merges it
 * with the stored edition when the feed came from cache, applies the bookmark and download flags
 * and stores it. For pageType "normal" the edition is delivered at once; for "popup" a second
 * download of the page list goes to PageListListener, which builds and stores the articles and
 * delivers the edition as reread from the database. Failures from either listener reach the
 * caller's listener.
 */
package com.sollario.reader_sdk.component.content;

import android.content.Context;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.parser.ParserManager;
import com.sollario.reader_sdk.component.parser.content.ReaderEditionParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads edition feeds and page lists off the main thread and answers on it. Each good
 * download is cached; when the network fails the cached copy is delivered with isFromCache().
 */
public class PSContentManager implements IContentManager {
    public static final String TAG = "PS_PSContentManager";

    final ParserManager mParserManager = new ParserManager();
    final ContentDao mContentDao;
    private final File mCacheDir;
    /**
     * A cached pool gives each pending download its own thread, with no upper bound on how many
     * run at once.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Listener code, including the database calls in EditionFeedListener, runs on the main thread
     * through this handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public PSContentManager(Context context) {
        mContentDao = new ContentDao(context.getApplicationContext());
        mCacheDir = new File(context.getCacheDir(), "feeds");
        // If the folder cannot be made, each later write in download throws IOException and is
        // handled like a failed download.
        mCacheDir.mkdirs();
    }

    @Override
    public void getEdition(String editionGuid, String feedUrl, ContentOptions options,
                           IContentListener<ReaderEdition> listener) {
        // The same options object is handed on, so a "popup" load changes the caller's
        // ContentOptions (see EditionFeedListener).
        download(feedUrl, options.timeout, new EditionFeedListener(this, editionGuid, options, listener));
    }

    void getPageListFeed(String editionGuid, ContentOptions options, IContentListener<Feed> listener) {
        // The address is options.additionalUrl, which EditionFeedListener fills in before it calls
        // this.
        download(options.additionalUrl, options.timeout, listener);
    }

    void insertEditionIfNeeded(ReaderEdition edition, List<BaseReaderPage> pages, String pageType,
                               IContentListener listener) {
        try {
            mContentDao.insertEdition(edition, pages, pageType);
        } catch (SQLException e) {
            // Only the listener is told; the caller goes on, so a "normal" edition is still
            // delivered after this failure.
            listener.failed(new ContentException(ContentException.Reason.DATABASE_ERROR, e.toString()));
        }
    }

    private void download(String url, int timeout, IContentListener<Feed> listener) {
        mExecutor.execute(() -> {
            // A name-based UUID of the address, so the same address always maps to the same cache
            // file.
            File cached = new File(mCacheDir, UUID.nameUUIDFromBytes(String.valueOf(url).getBytes()).toString());
            Feed feed = null;
            ContentException error = null;
            try {
                String content = fetch(url, timeout);
                // The write sits in the same try as the fetch, so a failed write drops the fetched
                // text and falls back to the older cached copy, if any.
                Files.write(cached.toPath(), content.getBytes(StandardCharsets.UTF_8));
                feed = new Feed(url, content, false);
            } catch (IOException e) {
                Log.w(TAG, "download failed: " + url, e);
                try {
                    if (cached.exists()) {
                        feed = new Feed(url, new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8), true);
                    } else {
                        // With no cached copy, the failure carries the download's own exception
                        // text.
                        error = new ContentException(ContentException.Reason.NETWORK_ERROR, e.toString());
                    }
                } catch (IOException cacheError) {
                    error = new ContentException(ContentException.Reason.CACHE_ERROR, cacheError.toString());
                }
            }
            // Copied into final locals because feed and error are reassigned above and the posted
            // lambda needs fixed values.
            Feed result = feed;
            ContentException failure = error;
            // Once the work gets here, exactly one of result and failure is set.
            mMainHandler.post(() -> {
                if (result != null) {
                    listener.deliverContent(result);
                } else {
                    listener.failed(failure);
                }
            });
        });
    }

    private static String fetch(String url, int timeout) throws IOException {
        // The cast needs an http or https address; a malformed address throws
        // MalformedURLException, an IOException, and so takes the cache path.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // For error statuses such as 404, getInputStream throws IOException, so they count as
        // failed downloads; the whole body is read into memory as UTF-8.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    //Handle download response and then make API call if needed
    static class EditionFeedListener implements IContentManager.IContentListener<Feed> {
        final PSContentManager contentManager;
        final String editionGuid;
        final ContentOptions options;
        /**
         * Raw type, since it also receives failures from insertEditionIfNeeded.
         */
        final IContentManager.IContentListener contentListener;

        EditionFeedListener(PSContentManager contentManager, final String editionGuid, final ContentOptions options, final IContentManager.IContentListener contentListener) {
            this.contentManager = contentManager;
            this.editionGuid = editionGuid;
            this.options = options;
            this.contentListener = contentListener;
        }

        @Override
        public void deliverContent(final Feed feed) {
            try {

                ReaderEdition savedEdition = null;

                //Set ID to edition guid being fetched
                feed.setId(editionGuid);

                //Parse as ReaderEdition
                Object parsed = contentManager.mParserManager.parse(new ReaderEditionParser(feed), feed.getContent(), null);

                // A parse result that is not a ReaderEdition is answered as a parse failure.
                if (parsed instanceof ReaderEdition) {
                    ReaderEdition inEdition = (ReaderEdition) parsed;

                    //Get edition/page data from database
                    ReaderEdition dbReaderEdition = null;

                    //CACHED CONTENT
                    if (feed.isFromCache()) {
                        //Get edition and all pages attached
                        dbReaderEdition = contentManager.mContentDao.getEditionWithPages(inEdition.getId(), options.pageType);

                        //Merge online content to edition
                        if (dbReaderEdition != null) {
                            dbReaderEdition.addContent(inEdition);
                        }

                    }

                    // A fresh feed, or a cached one with nothing stored under its id, uses the
                    // parsed edition as is.
                    savedEdition = dbReaderEdition != null ? dbReaderEdition : inEdition;

                    List<BaseReaderPage> items = savedEdition.getPages();

                    if (savedEdition != null && items != null) {

                        //Pages inherit the edition's cache flag
                        if (items != null) {
                            for (BaseReaderPage p : items) {
                                // Pages take the edition's own flag rather than
                                // feed.isFromCache().
                                p.setIsFromCache(savedEdition.isFromCache());
                            }
                        }

                        //If options have bookmarked or downloaded set them
                        if (options != null) {
                            if (options.bookmarked != null)
                                savedEdition.setIsBookmarked(options.bookmarked);
                            if (options.downloaded != null)
                                savedEdition.setIsDownloaded(options.downloaded);
                        }

                        //Insert edition if needed
                        contentManager.insertEditionIfNeeded(savedEdition, items, options.pageType, contentListener);

                        //Handle pageType
                        if (options.pageType.equals("normal")) {
                            // If the stored insert failed, the listener hears failed and then this
                            // delivery. A pageType other than "normal" or "popup" delivers nothing
                            // and the listener is never answered.
                            contentListener.deliverContent(savedEdition);
                        } else if(options.pageType.equals("popup")){

                            //Make another API call for individual pages
                            PageListListener pageListListener = new PageListListener(this, items);

                            // The caller's options change and stay changed: an empty additionalUrl
                            // becomes the edition's popupListUrl, and a timeout below 6000, say
                            // 3000, becomes 6000.
                            if(TextUtils.isEmpty(options.additionalUrl))
                                options.additionalUrl = savedEdition.getPopupListUrl();

                            //Ensure a minimum timeout
                            if(options.timeout < 6000)
                                options.timeout = 6000;

                            // The caller hears nothing until the page list arrives;
                            // PageListListener keeps items to match articles to pages.
                            contentManager.getPageListFeed(savedEdition.getEditionGuid(), options, pageListListener);
                        }
                    }else{
                        // A null page list fails as CACHE_ERROR even when the feed came fresh from
                        // the network.
                        contentListener.failed(new ContentException(ContentException.Reason.CACHE_ERROR,PSContentManager.TAG));
                    }
                } else {
                    // ParserManager returns null when its parser throws, so that case ends here.
                    contentListener.failed(new ContentException(ContentException.Reason.PARSE_ERROR, PSContentManager.TAG));
                }
            } catch (Exception e) {
                // Exceptions are printed and the listener is told.
                e.printStackTrace();
                // An exception thrown by the caller's own deliverContent above is caught here too,
                // so that listener may hear failed after delivery.
                contentListener.failed(new ContentException(ContentException.Reason.PARSE_ERROR, e.toString()));
            }
        }

        @Override
        public void failed(ContentException exception) {
            // This is the only null check on contentListener.
            if(contentListener!=null)
                contentListener.failed(exception);
        }
    }

    /**
     * The page list's listener: reads {"articles": [{"parentPage", "title", "html"}]} into articles,
     * each under its parent page among items, stores them and delivers the edition with its articles.
     */
    static class PageListListener implements IContentManager.IContentListener<Feed> {
        final EditionFeedListener editionListener;
        final List<BaseReaderPage> items;

        PageListListener(EditionFeedListener editionListener, List<BaseReaderPage> items) {
            this.editionListener = editionListener;
            this.items = items;
        }

        @Override
        public void deliverContent(Feed feed) {
            ReaderEdition edition;
            try {
                // A missing "articles" key throws JSONException and the load fails as PARSE_ERROR.
                JSONArray list = new JSONObject(feed.getContent()).getJSONArray("articles");
                List<ReaderPage> articles = new ArrayList<>();
                // Order follows items, then the list, and numbers run from 1 in that order: pages
                // 1 and 2 with list [{parentPage:2},{parentPage:1}] give page 1's article number 1
                // and page 2's number 2. Articles matching no page are dropped; a missing
                // parentPage fails the whole list.
                for (BaseReaderPage page : items) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject article = list.getJSONObject(i);
                        if (article.getInt("parentPage") == page.getPageNumber()) {
                            articles.add(new ReaderPage(articles.size() + 1, page.getPageNumber(),
                                    article.optString("title"), article.optString("html")));
                        }
                    }
                }
                PSContentManager contentManager = editionListener.contentManager;
                contentManager.mContentDao.insertArticles(editionListener.editionGuid, articles);
                // The delivered edition is reread from the database, so it depends on
                // insertEditionIfNeeded having stored it; a null result throws here and fails as
                // PARSE_ERROR.
                edition = contentManager.mContentDao.getEditionWithPages(editionListener.editionGuid, "popup");
                // The cache flag comes from the page list download, not the edition feed.
                edition.setIsFromCache(feed.isFromCache());
            } catch (Exception e) {
                failed(new ContentException(ContentException.Reason.PARSE_ERROR, e.toString()));
                return;
            }
            // Outside the try, so an exception from the caller's listener is not reported as
            // PARSE_ERROR.
            editionListener.contentListener.deliverContent(edition);
        }

        @Override
        public void failed(ContentException exception) {
            // Routed through EditionFeedListener.failed, which skips a null listener.
            editionListener.failed(exception);
        }
    }
}
