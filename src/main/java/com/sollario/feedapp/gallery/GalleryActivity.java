/*
 * Shows a swipeable full-screen image gallery from the list of images passed in the launching
 * intent. onCreate reads the list first so the ViewPager adapter gets it, then finds the views,
 * wires the listeners, and draws the initial page label. A page-change listener keeps the "Image n
 * of m" label and the previous/next arrows in step with the pager. Tapping the label opens a
 * PageBrowserFragment of thumbnails, and picking one moves the pager to that position.
 */
package com.sollario.feedapp.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollario.feedapp.R;
import com.sollario.feedapp.models.Image;
import com.sollario.feedapp.models.Size;
import com.sollario.feedapp.pageBrowser.PageBrowserFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryActivity extends AppCompatActivity {
    private TextView bottomBarTextView;
    private List<Image> gallery = new ArrayList<>();
    private ViewPager galleryViewPager;
    private View nextButton;
    private View previousButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        handleIntent(getIntent());
        initViews();
        setupViewPager();
        setupGalleryPageBrowser();
        updatePageControl();
    }

    private void handleIntent(Intent intent) {
        // If the extra is absent, gallery keeps its initial empty list, so the adapter and label
        // still have a list to read.
        if (intent.hasExtra("galleryItems")) {
            this.gallery = (List<Image>) intent.getSerializableExtra("galleryItems");
        }
    }

    private void initViews() {
        this.galleryViewPager = findViewById(R.id.gallery_viewpager);
        View pageControl = findViewById(com.sollario.droid.sussexlife.R.id.page_control);
        this.previousButton = pageControl.findViewById(com.sollario.droid.sussexlife.R.id.previous_button);
        this.nextButton = pageControl.findViewById(com.sollario.reader_sdk.R.id.next_button);
        this.bottomBarTextView = pageControl.findViewById(com.sollario.droid.sussexlife.R.id.bottombar_text);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
    }

    private void setupViewPager() {
        this.galleryViewPager.setAdapter(new GalleryAdapter(getSupportFragmentManager(), this.gallery));
        this.galleryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every position change, from a swipe, an arrow or the browser, passes through
                // here, so setViewPagerIndex does not refresh the label itself.
                updatePageControl();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupGalleryPageBrowser() {
        this.bottomBarTextView.setOnClickListener(v -> showGalleryPageBrowser());
        // The arrows step one position from the current item. updatePageControl hides the previous
        // arrow at position 0 and the next arrow at the last position.
        this.previousButton.setOnClickListener(v -> setViewPagerIndex(this.galleryViewPager.getCurrentItem() - 1));
        this.nextButton.setOnClickListener(v -> setViewPagerIndex(this.galleryViewPager.getCurrentItem() + 1));
    }

    private void updatePageControl() {
        boolean isPreviousVisible = this.galleryViewPager.getCurrentItem() > 0;
        // INVISIBLE keeps a hidden arrow's space, so the label does not shift.
        int previousVisibility = isPreviousVisible ? View.VISIBLE : View.INVISIBLE;
        // With 5 images, position 4 gives 4 < 4, which is false, so the next arrow is hidden and
        // the label reads "Image 5 of 5".
        boolean isNextVisible = this.galleryViewPager.getCurrentItem() < this.gallery.size() - 1;
        int nextVisibility = isNextVisible ? View.VISIBLE : View.INVISIBLE;
        this.bottomBarTextView.setText(String.format(Locale.getDefault(), "Image %d of %d", this.galleryViewPager.getCurrentItem() + 1, this.gallery.size()));
        this.nextButton.setVisibility(nextVisibility);
        this.previousButton.setVisibility(previousVisibility);
    }

    private void showGalleryPageBrowser() {
        // An empty gallery gives nothing to pick, so no browser is shown.
        if (this.gallery.isEmpty()) {
            return;
        }
        List<PageBrowserFragment.PagePickerData> pageData = new ArrayList<>();
        for (int i = 0; i < this.gallery.size(); i++) {
            Image item = this.gallery.get(i);
            // Each entry's index is its pager position i, which the selection callback later
            // passes back to setViewPagerIndex.
            PageBrowserFragment.PagePickerData data = new PageBrowserFragment.PagePickerData(i, item.image, null, null);
            if (item.properties != null) {
                // A size is only given when the image carries width and height properties;
                // otherwise it stays as constructed.
                data.size = new Size(item.properties.width, item.properties.height);
            }
            pageData.add(data);
        }
        PageBrowserFragment.PagePickerSection defaultSection = new PageBrowserFragment.PagePickerSection("All", pageData);
        List<PageBrowserFragment.PagePickerSection> sections = new ArrayList<>();
        sections.add(defaultSection);
        // Opens with the current pager position preselected. A null selection leaves the pager
        // where it is.
        PageBrowserFragment fragment = PageBrowserFragment.getInstance("Image Gallery", sections, this.galleryViewPager.getCurrentItem(), true, (section, selectedData) -> {
            if (selectedData != null) {
                setViewPagerIndex(selectedData.index);
            }
        });
        fragment.show(getSupportFragmentManager(), "GALLERYBROWSER");
    }

    private void setViewPagerIndex(int index) {
        // The true argument makes the move animate like a swipe. It still triggers onPageSelected
        // and so refreshes the page control.
        this.galleryViewPager.setCurrentItem(index, true);
    }
}
