/*
 * WebView for one article page. It renders by wrapping the body in a fixed HTML template and reads
 * the shared properties each time, so initialise must run before update. Every link tap is caught
 * and handed to the UrlHandler with the current index, and the view never loads the link itself.
 * Each finished load applies the shared text size multiplier through the template's script.
 */
package com.sollario.feedapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.feedapp.models.WebViewPage;
import com.sollario.feedapp.models.WebViewProperties;

/**
 * One article page: the page's html in a document whose head holds fontsData and the
 * multiplyFontSize script. Links go to the UrlHandler with the page's index; a metered page past
 * the metering cap shows a notice linking app://login instead of its html.
 */
public class WebContentView extends WebView {
    static final String METERING_NOTICE =
            "<p>You have reached your limit of free articles.</p><p><a href=\"app://login\">Log in to keep reading</a></p>";

    /**
     * Public so MyPagerAdapter can push a new count. It starts as the properties' count at
     * initialise.
     */
    public int startMeteringCount;

    private WebViewProperties properties;
    private UrlHandler urlHandler;
    /**
     * The index last passed to update; the link callback reads it when the tap happens.
     */
    private int index;
    /**
     * The last document loaded. It is null until the first update, so that update always loads.
     */
    private String document;

    public WebContentView(Context context) {
        super(context);
    }

    public WebContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initialise(WebViewProperties properties, UrlHandler urlHandler) {
        this.properties = properties;
        this.urlHandler = urlHandler;
        this.startMeteringCount = properties.meteringStartCount;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload delegates to the string one, so both paths behave the
                // same.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebContentView.this.urlHandler.loadUrl(url, index);
                // Returning true stops the WebView from navigating to the link.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A load resets the page, so the multiplier is applied again after each one, once
                // multiplyFontSize exists in the new document.
                setTextSize(properties.textSizeMultiplier);
            }
        });
    }

    /** Shows the page at index; the document is loaded again only when it changed. */
    public void update(int index, WebViewPage page) {
        this.index = index;
        // Example: loginState "loggedout", accessLevel "metered", meteringMaxCount 3 and
        // startMeteringCount 4 give the notice; a count of 3 gives the html.
        String body = isMeteredOut(page) ? METERING_NOTICE : page.html;
        String next = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>"
                + (properties.fontsData == null ? "" : properties.fontsData) + "</style><script>"
                + "function multiplyFontSize(m){document.body.style.fontSize=(m*100)+'%';}"
                + "</script></head><body>" + (body == null ? "" : body) + "</body></html>";
        // Equal documents are skipped so that an update with no change does not reload the page.
        if (!next.equals(document)) {
            document = next;
            loadDataWithBaseURL(null, document, "text/html", "UTF-8", null);
        }
    }

    public void setTextSize(Float multiplier) {
        // Stored in the shared properties, so every page applies it at its next load.
        properties.textSizeMultiplier = multiplier;
        // Example: 1.5 runs multiplyFontSize(1.5), which sets the body font size to 150%.
        evaluateJavascript("multiplyFontSize(" + multiplier + ")", null);
    }

    private boolean isMeteredOut(WebViewPage page) {
        return TextUtils.equals(properties.loginState, "loggedout")
                && TextUtils.equals(page.accessLevel, "metered")
                && startMeteringCount > properties.meteringMaxCount;
    }
}
