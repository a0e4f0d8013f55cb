/*
 * Pager adapter for the article pages, backed by one WebViewProperties object that every page it
 * creates shares by reference. instantiateItem builds a WebContentView, initialises it with that
 * object and the link handler, renders the page at its position and records it in containers.
 * destroyItem drops it again, so containers holds only the live pages. The setters change the
 * shared object, and live pages pick up the change only when update runs on them again.
 */
package com.sollario.feedapp;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sollario.feedapp.models.WebViewPage;
import com.sollario.feedapp.models.WebViewProperties;

import java.util.ArrayList;

/** WebViewFull's pages, each a WebContentView over the properties that the setters fill. */
public class MyPagerAdapter extends PagerAdapter {
    /**
     * Changes here reach pages created later, and reach live pages at their next update.
     */
    private final WebViewProperties properties = new WebViewProperties();
    private final SparseArray<WebContentView> containers = new SparseArray<>();
    /**
     * The list is stored as given, and positions index straight into it, both in instantiateItem
     * and in setStartMeteringCount.
     */
    private ArrayList<WebViewPage> webViewPages = new ArrayList<>();
    private UrlHandler handlerInterface;

    public void setWebViewPages(ArrayList<WebViewPage> webViewPages) {
        this.webViewPages = webViewPages;
    }

    public ArrayList<WebViewPage> getWebViewPages() {
        return webViewPages;
    }

    public void setLoginState(String loginState) {
        properties.loginState = loginState;
    }

    public String getLoginState() {
        return properties.loginState;
    }

    public void setFontsData(String fontsData) {
        properties.fontsData = fontsData;
    }

    public void setMaxMeteringPages(int maxMeteringPages) {
        properties.meteringMaxCount = maxMeteringPages;
    }

    public int getStartMeteringCount() {
        return properties.meteringStartCount;
    }

    /** The count is shared by all pages, so the live ones show or drop the metering notice. */
    public void setStartMeteringCount(int startMeteringCount) {
        properties.meteringStartCount = startMeteringCount;
        // Each live page gets the new count and is rendered again. update reloads only pages whose
        // document changed, such as a metered page that crosses the cap while logged out.
        for (int i = 0; i < containers.size(); i++) {
            WebContentView page = containers.valueAt(i);
            page.startMeteringCount = startMeteringCount;
            page.update(containers.keyAt(i), webViewPages.get(containers.keyAt(i)));
        }
    }

    public void setTextSizeMultipler(float textSizeMultiplier) {
        properties.textSizeMultiplier = textSizeMultiplier;
    }

    public void setStartIndex(int startIndex) {
        properties.startIndex = startIndex;
    }

    public void setHandlerInterface(UrlHandler handlerInterface) {
        this.handlerInterface = handlerInterface;
    }

    /** The live page views by position. */
    public SparseArray<WebContentView> getContainers() {
        return containers;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return webViewPages == null ? 0 : webViewPages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        WebContentView page = new WebContentView(container.getContext());
        page.initialise(properties, handlerInterface);
        page.update(position, webViewPages.get(position));
        container.addView(page);
        // Keyed by position, so a page built again at the same position replaces the old entry.
        containers.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        containers.remove(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view serves as both the key object and the view.
        return view == object;
    }
}
