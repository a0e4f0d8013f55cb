/*
 * Holds one edition: its id, guid, name, popup-list address, sections, print pages, articles, and
 * cache, bookmark and download flags. The parser and the database build it, and addContent merges
 * a freshly parsed copy into a stored one. Lists are kept as passed, not copied, so adding to the
 * list from getSections() or getPages() changes the edition itself, which ContentDao relies on
 * when filling it.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.List;

public class ReaderEdition {
    private final String mId;
    private String mEditionGuid;
    private String mName;
    private String mPopupListUrl;
    private List<ReaderSection> mSections;
    private List<BaseReaderPage> mPages;
    /**
     * Null until setArticles is called. ContentDao sets it only for "popup" reads.
     */
    private List<ReaderPage> mArticles;
    private boolean mFromCache;
    private boolean mBookmarked;
    private boolean mDownloaded;

    public ReaderEdition(String id, String editionGuid, String name, String popupListUrl,
                         List<ReaderSection> sections, List<BaseReaderPage> pages) {
        mId = id;
        mEditionGuid = editionGuid;
        mName = name;
        mPopupListUrl = popupListUrl;
        mSections = sections;
        mPages = pages;
    }

    /** Takes the content of a fresher copy of this edition; its own flags stay. */
    public void addContent(ReaderEdition edition) {
        mEditionGuid = edition.mEditionGuid;
        mName = edition.mName;
        mPopupListUrl = edition.mPopupListUrl;
        mSections = edition.mSections;
        mPages = edition.mPages;
        mFromCache = edition.mFromCache;
    }

    public String getId() {
        return mId;
    }

    public String getEditionGuid() {
        return mEditionGuid;
    }

    public String getName() {
        return mName;
    }

    public String getPopupListUrl() {
        return mPopupListUrl;
    }

    public List<ReaderSection> getSections() {
        return mSections;
    }

    public List<BaseReaderPage> getPages() {
        return mPages;
    }

    public List<ReaderPage> getArticles() {
        return mArticles;
    }

    public void setArticles(List<ReaderPage> articles) {
        mArticles = articles;
    }

    public boolean isFromCache() {
        return mFromCache;
    }

    public void setIsFromCache(boolean fromCache) {
        mFromCache = fromCache;
    }

    public boolean isBookmarked() {
        return mBookmarked;
    }

    public void setIsBookmarked(boolean bookmarked) {
        mBookmarked = bookmarked;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setIsDownloaded(boolean downloaded) {
        mDownloaded = downloaded;
    }
}
