package com.sollario.feedapp.models;

public class WebViewProperties {
    public int startIndex;
    /** Colours are hex without '#'; either may be absent. */
    public String toolbarColor;
    public String toolbarIconColor;
    public float textSizeMultiplier = 1f;
    public String loginState;
    /** CSS placed in each page's head. */
    public String fontsData;
    public int meteringMaxCount;
    public int meteringStartCount;
    public boolean hasPageBrowser;
    public String userToken;
}
