package com.sollario.feedapp.models;

import java.util.ArrayList;

/** The article screens' data, read by Gson from the "webViewData" JSON. */
public class WebViewData {
    public WebViewProperties webViewProperties;
    public ArrayList<WebViewPage> webViewPages;
}
