/*
 * Dialog that lists pages under section headers. getInstance sets the fields directly, and
 * onCreateView builds a flat list from them: a header per section, then one item per page. The
 * item whose index equals selectedIndex is highlighted. A tap passes the item to the callback and
 * dismisses the dialog. In images-only mode the texts are hidden and each image's height is scaled
 * to keep its aspect ratio.
 */
package com.sollario.feedapp.pageBrowser;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sollario.feedapp.R;
import com.sollario.feedapp.models.Size;
import com.sollario.feedapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** Lists sections of pages (image, title, subtitle); a tap calls back with the item and closes. */
public class PageBrowserFragment extends DialogFragment {
    public interface PageBrowserCallback {
        /**
         * index is the page's own index, as given in PagePickerData, not its row in the list.
         */
        void onItemClicked(int index, PagePickerData data);
    }

    public static class PagePickerData {
        /**
         * Compared with selectedIndex for the highlight and passed back on tap.
         */
        public int index;
        public String image;
        public String title;
        public String subtitle;
        /** The image's size, when known: the item is then sized to it. */
        public Size size;

        public PagePickerData(int index, String image, String title, String subtitle) {
            this.index = index;
            this.image = image;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    public static class PagePickerSection {
        public String name;
        public List<PagePickerData> pages;

        public PagePickerSection(String name, List<PagePickerData> pages) {
            this.name = name;
            this.pages = pages;
        }
    }

    private String title;
    private List<PagePickerSection> sections = new ArrayList<>();
    private int selectedIndex;
    private boolean imagesOnly;
    private PageBrowserCallback callback;

    /**
     * The short form opens the list with texts shown (imagesOnly false).
     */
    public static PageBrowserFragment getInstance(String title, List<PagePickerSection> sections, int selectedIndex,
                                                  PageBrowserCallback callback) {
        return getInstance(title, sections, selectedIndex, false, callback);
    }

    public static PageBrowserFragment getInstance(String title, List<PagePickerSection> sections, int selectedIndex,
                                                  boolean imagesOnly, PageBrowserCallback callback) {
        // The values go straight into fields rather than the arguments bundle.
        PageBrowserFragment fragment = new PageBrowserFragment();
        fragment.title = title;
        fragment.sections = sections;
        fragment.selectedIndex = selectedIndex;
        fragment.imagesOnly = imagesOnly;
        fragment.callback = callback;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_browser, container, false);
        ((TextView) root.findViewById(R.id.page_browser_title)).setText(title);
        LinearLayout list = root.findViewById(R.id.page_browser_list);
        // Example: sections with 2 and 1 pages produce five rows: header, item, item, header,
        // item.
        for (PagePickerSection section : sections) {
            TextView header = (TextView) inflater.inflate(R.layout.page_browser_section, list, false);
            header.setText(section.name);
            list.addView(header);
            for (PagePickerData data : section.pages) {
                list.addView(itemView(inflater, list, data));
            }
        }
        return root;
    }

    private View itemView(LayoutInflater inflater, LinearLayout list, PagePickerData data) {
        View item = inflater.inflate(R.layout.page_browser_item, list, false);
        ImageView image = item.findViewById(R.id.page_browser_image);
        // The width check avoids dividing by zero. Example: a layout width of 300 and an 800x600
        // image give a height of 225.
        if (imagesOnly && data.size != null && data.size.width > 0) {
            image.getLayoutParams().height = image.getLayoutParams().width * data.size.height / data.size.width;
        }
        Utils.loadImage(image, data.image);
        setText(item.findViewById(R.id.page_browser_item_title), data.title);
        setText(item.findViewById(R.id.page_browser_item_subtitle), data.subtitle);
        if (data.index == selectedIndex) {
            // Only the selected item is coloured; the others keep the layout's background.
            item.setBackgroundColor(Color.parseColor("#FFE0B2"));
        }
        item.setOnClickListener(v -> {
            // The callback runs before the dialog closes, and it must have been given to
            // getInstance.
            callback.onItemClicked(data.index, data);
            dismiss();
        });
        return item;
    }

    private void setText(TextView view, String text) {
        view.setText(text);
        // A blank or whitespace-only text is hidden as well, even outside images-only mode.
        view.setVisibility(imagesOnly || !Utils.isStringValid(text) ? View.GONE : View.VISIBLE);
    }
}
