package com.sollario.reader_sdk.component.content;

public class ContentOptions {
    /** "normal" delivers the edition with its pages, "popup" with its articles. */
    public String pageType = "normal";
    /** Null leaves the edition's flag as it is. */
    public Boolean bookmarked;
    public Boolean downloaded;
    /** The page list's address; the edition's popupListUrl when empty. */
    public String additionalUrl;
    /** Milliseconds for each download's connect and read. */
    public int timeout = 10000;
}
