package com.sollario.feedapp;

/** Receives the links that the reader taps in an article page. */
public interface UrlHandler {
    void loadUrl(String url, int index);
}
