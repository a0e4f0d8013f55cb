package com.sollario.reader_sdk.component.object.content;

/** A downloaded document: its address, its text, and whether it came from the cache. */
public class Feed {
    private String mId;
    private final String mUrl;
    private final String mContent;
    private final boolean mFromCache;

    public Feed(String url, String content, boolean fromCache) {
        mUrl = url;
        mContent = content;
        mFromCache = fromCache;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getContent() {
        return mContent;
    }

    public boolean isFromCache() {
        return mFromCache;
    }
}
