package com.sollario.reader_sdk.component.content;

import android.content.Context;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.parser.ParserManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads edition feeds and page lists off the main thread and answers on it. Each good
 * download is cached; when the network fails the cached copy is delivered with isFromCache().
 * Declares no anonymous classes: the edition feed's listener is PSContentManager$8.
 */
public class PSContentManager implements IContentManager {
    public static final String TAG = "PS_PSContentManager";

    final ParserManager mParserManager = new ParserManager();
    final ContentDao mContentDao;
    private final File mCacheDir;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public PSContentManager(Context context) {
        mContentDao = new ContentDao(context.getApplicationContext());
        mCacheDir = new File(context.getCacheDir(), "feeds");
        mCacheDir.mkdirs();
    }

    @Override
    public void getEdition(String editionGuid, String feedUrl, ContentOptions options,
                           IContentListener<ReaderEdition> listener) {
        download(feedUrl, options.timeout, new PSContentManager$8(this, editionGuid, options, listener));
    }

    void getPageListFeed(String editionGuid, ContentOptions options, IContentListener<Feed> listener) {
        download(options.additionalUrl, options.timeout, listener);
    }

    void insertEditionIfNeeded(ReaderEdition edition, List<BaseReaderPage> pages, String pageType,
                               IContentListener listener) {
        try {
            mContentDao.insertEdition(edition, pages, pageType);
        } catch (SQLException e) {
            listener.failed(new ContentException(ContentException.Reason.DATABASE_ERROR, e.toString()));
        }
    }

    private void download(String url, int timeout, IContentListener<Feed> listener) {
        mExecutor.execute(() -> {
            File cached = new File(mCacheDir, UUID.nameUUIDFromBytes(String.valueOf(url).getBytes()).toString());
            Feed feed = null;
            ContentException error = null;
            try {
                String content = fetch(url, timeout);
                Files.write(cached.toPath(), content.getBytes(StandardCharsets.UTF_8));
                feed = new Feed(url, content, false);
            } catch (IOException e) {
                Log.w(TAG, "download failed: " + url, e);
                try {
                    if (cached.exists()) {
                        feed = new Feed(url, new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8), true);
                    } else {
                        error = new ContentException(ContentException.Reason.NETWORK_ERROR, e.toString());
                    }
                } catch (IOException cacheError) {
                    error = new ContentException(ContentException.Reason.CACHE_ERROR, cacheError.toString());
                }
            }
            Feed result = feed;
            ContentException failure = error;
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
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
