package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The page list's listener: reads {"articles": [{"parentPage", "title", "html"}]} into articles,
 * each under its parent page among items, stores them and delivers the edition with its articles.
 */
class PSContentManager$8$1 implements IContentManager.IContentListener<Feed> {
    final PSContentManager$8 editionListener;
    final List<BaseReaderPage> items;

    PSContentManager$8$1(PSContentManager$8 editionListener, List<BaseReaderPage> items) {
        this.editionListener = editionListener;
        this.items = items;
    }

    @Override
    public void deliverContent(Feed feed) {
        ReaderEdition edition;
        try {
            JSONArray list = new JSONObject(feed.getContent()).getJSONArray("articles");
            List<ReaderPage> articles = new ArrayList<>();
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
            edition = contentManager.mContentDao.getEditionWithPages(editionListener.editionGuid, "popup");
            edition.setIsFromCache(feed.isFromCache());
        } catch (Exception e) {
            failed(new ContentException(ContentException.Reason.PARSE_ERROR, e.toString()));
            return;
        }
        editionListener.contentListener.deliverContent(edition);
    }

    @Override
    public void failed(ContentException exception) {
        editionListener.failed(exception);
    }
}
