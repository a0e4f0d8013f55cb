/*
 * One article page from the webViewData JSON; WebContentView shows its html, or the metering
 * notice when accessLevel is "metered".
 */
package com.sollario.feedapp.models;

import java.util.ArrayList;

public class WebViewPage {
    public ArrayList<String> actions = new ArrayList<>();
    public String section;
    public String coverImage;
    public ArrayList<Image> gallery;
    public String title;
    public String subtitle;
    public String accessLevel;
    /** The article's HTML that the page shows. */
    public String html;
}
