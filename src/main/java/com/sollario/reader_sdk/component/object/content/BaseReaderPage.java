package com.sollario.reader_sdk.component.object.content;

/** A page of an edition, by its print page number. */
public class BaseReaderPage {
    private final int mPageNumber;
    private boolean mFromCache;

    public BaseReaderPage(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public boolean isFromCache() {
        return mFromCache;
    }

    public void setIsFromCache(boolean fromCache) {
        mFromCache = fromCache;
    }
}
