/*
 * Shows an edition's articles in a ViewPager, one WebView per article, and groups the edition's
 * print pages into spreads for page labels. newInstance is the only place that sets the edition,
 * page groups and zoom, and none of them go into the fragment's arguments. Live article views are
 * tracked by pager position, so setTextZoom can change them in place, while views created later
 * pick up the stored zoom.
 */
package com.sollario.reader_sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;

import java.util.ArrayList;
import java.util.List;

/** The edition's articles in a pager, each article's html in a WebView at the stored text zoom. */
public class ReaderFragment extends Fragment {
    /** The edition's print pages as shown: page 1 alone, then facing pairs 2 & 3, 4 & 5, ... */
    public static class PageGroups {
        final List<List<Integer>> mGroups = new ArrayList<>();

        /**
         * Pages are taken in list order. An odd page above 1 joins the previous group only when
         * that group holds just the page before it. For example, 1, 2, 3, 4, 5 gives [1], [2, 3],
         * [4, 5]. 1, 3 gives [1], [3], since 3 - 1 is not 1. 2, 3, 5 gives [2, 3], [5].
         */
        public PageGroups(List<BaseReaderPage> pages) {
            for (BaseReaderPage page : pages) {
                int pnum = page.getPageNumber();
                List<Integer> last = mGroups.isEmpty() ? null : mGroups.get(mGroups.size() - 1);
                if (pnum > 1 && pnum % 2 == 1 && last != null && last.size() == 1 && last.get(0) == pnum - 1) {
                    last.add(pnum);
                } else {
                    List<Integer> group = new ArrayList<>();
                    group.add(pnum);
                    mGroups.add(group);
                }
            }
        }

        /** The index of the group that holds print page pnum, or -1. */
        public int getIndexForPnum(int pnum) {
            // Linear search that returns the first group containing pnum.
            for (int i = 0; i < mGroups.size(); i++) {
                if (mGroups.get(i).contains(pnum)) {
                    return i;
                }
            }
            return -1;
        }
    }

    private ReaderEdition mEdition;
    private PageGroups mPageGroups;
    /**
     * Text zoom in percent, used for every WebView created after it is set.
     */
    private int mTextZoom = 100;
    private ViewPager mPager;
    /**
     * Keyed by pager position. It holds only views the adapter currently has instantiated.
     */
    private final SparseArray<WebView> mArticleViews = new SparseArray<>();

    public static ReaderFragment newInstance(ReaderEdition edition, int textZoom) {
        ReaderFragment fragment = new ReaderFragment();
        fragment.mEdition = edition;
        // Groups are built once from the edition's pages, so a null page list throws here.
        fragment.mPageGroups = new PageGroups(edition.getPages());
        fragment.mTextZoom = textZoom;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view must be a ViewPager for this cast to work.
        mPager = (ViewPager) inflater.inflate(R.layout.reader_fragment, container, false);
        mPager.setAdapter(new ArticlesAdapter());
        return mPager;
    }

    public ViewPager getPager() {
        return mPager;
    }

    public PageGroups getPageGroups() {
        return mPageGroups;
    }

    /** "1" for a single page, "2 & 3" for a spread, "" for no such group. */
    public String getPageNumberString(int groupIndex) {
        // Covers the -1 from getIndexForPnum as well as any index past the last group.
        if (groupIndex < 0 || groupIndex >= mPageGroups.mGroups.size()) {
            return "";
        }
        return TextUtils.join(" & ", mPageGroups.mGroups.get(groupIndex));
    }

    /** Sets the text zoom, in percent, of every article. */
    public void setTextZoom(int textZoom) {
        mTextZoom = textZoom;
        // Only views currently instantiated are updated. Others read mTextZoom when
        // instantiateItem creates them.
        for (int i = 0; i < mArticleViews.size(); i++) {
            mArticleViews.valueAt(i).getSettings().setTextZoom(textZoom);
        }
    }

    private class ArticlesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A fragment restored without its edition shows nothing until the activity hands one again.
            return mEdition == null || mEdition.getArticles() == null ? 0 : mEdition.getArticles().size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Context context = container.getContext();
            ReaderPage article = mEdition.getArticles().get(position);
            WebView view = new WebView(context);
            view.getSettings().setTextZoom(mTextZoom);
            // The title is HTML-escaped, while the article's html is inserted as it is. With a
            // null base URL, relative links in the html have no base to resolve against.
            view.loadDataWithBaseURL(null, "<html><body><h2>" + TextUtils.htmlEncode(article.getTitle()) + "</h2>"
                    + article.getHtml() + "</body></html>", "text/html", "UTF-8", null);
            container.addView(view);
            // Registered so setTextZoom reaches this view. destroyItem removes the entry when the
            // pager drops the page.
            mArticleViews.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            mArticleViews.remove(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the WebView itself as the page's key object, so a page
            // matches only its own view.
            return view == object;
        }
    }
}
