/*
 * Reader activity. onCreate wires the font button, registers for actions and asks PSContentManager
 * for the edition from the Intent's guid and feed extras. On delivery, showEdition builds a
 * ReaderFragment at the saved font size, attaches it at once, reports page changes and sends
 * EDITION_LOADED. handleAction saves each FONT_RESIZE and applies it to the live fragment.
 * onDestroy unregisters the activity.
 */
package com.sollario.reader_sdk.activity.popups;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.ActionManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.ReaderFragment;

/**
 * Loads an edition's articles ("popup" pages) and shows them in a ReaderFragment. Reports
 * EDITION_LOADED and PAGE_CHANGED (one-based PAGE_NUM) through the ActionManager, and applies
 * FONT_RESIZE from the FontAdjusterView, which the bar's font button opens and closes, to the
 * articles' text zoom.
 */
public class PSPopupContainerActivity extends AppCompatActivity implements ActionManager.IActionListener {
    public static final String EXTRA_EDITION_GUID = "editionGuid";
    public static final String EXTRA_FEED_URL = "feedUrl";
    private static final String TAG = "PS_PSPopupContainerActivity";

    /**
     * Null until the edition is delivered.
     */
    protected ReaderEdition mCurrentEdition;
    protected ReaderFragment mReaderFragment;
    protected FontAdjusterView mFontAdjusterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_container);
        mFontAdjusterView = findViewById(R.id.font_adjuster);
        findViewById(R.id.font_button).setOnClickListener(v -> {
            if (mFontAdjusterView.isHidden()) {
                mFontAdjusterView.showFontAdjuster();
            } else {
                mFontAdjusterView.hideFontAdjuster();
            }
        });
        // Registered before loading, so font changes made early are still saved; onDestroy removes
        // the registration.
        ReaderManager.getInstance().getActionManager().register(this);

        ContentOptions options = new ContentOptions();
        options.pageType = "popup";
        new PSContentManager(this).getEdition(getIntent().getStringExtra(EXTRA_EDITION_GUID),
                getIntent().getStringExtra(EXTRA_FEED_URL), options,
                new IContentManager.IContentListener<ReaderEdition>() {
                    @Override
                    public void deliverContent(ReaderEdition edition) {
                        showEdition(edition);
                    }

                    @Override
                    public void failed(ContentException exception) {
                        // On failure the activity stays open with an empty container, after the
                        // log entry and a toast.
                        Log.e(TAG, "edition not loaded", exception);
                        Toast.makeText(PSPopupContainerActivity.this, R.string.reader_load_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    protected void showEdition(ReaderEdition edition) {
        // The edition may arrive after the activity has closed, and a fragment transaction is not
        // allowed then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mCurrentEdition = edition;
        // The saved "popupfontsize" is used, or the resource default when none has been saved.
        mReaderFragment = ReaderFragment.newInstance(edition, getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
                .getInt("popupfontsize", getResources().getInteger(R.integer.fontadjuster_fontsize_default)));
        // commitNow runs the transaction at once rather than later, so the fragment is attached
        // before its pager is used on the next line.
        getSupportFragmentManager().beginTransaction().replace(R.id.reader_container, mReaderFragment).commitNow();
        mReaderFragment.getPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // ViewPager positions start at 0; PAGE_NUM starts at 1, so position 0 reports page
                // 1.
                notifyPage(Action.ActionName.PAGE_CHANGED, position + 1);
            }
        });
        // ViewPager does not call onPageSelected for the page shown first, so the load event
        // stands for page 1.
        notifyPage(Action.ActionName.EDITION_LOADED, 1);
    }

    private void notifyPage(Action.ActionName name, int pageNum) {
        Action action = new Action(name, TAG);
        action.addParam(Action.ActionParam.PAGE_NUM, pageNum);
        ReaderManager.getInstance().getActionManager().notify(action);
    }

    @Override
    public boolean handleAction(Action action) {
        if (action.getName() == Action.ActionName.FONT_RESIZE) {
            // The size is saved first, so the next edition opened also starts at it.
            int size = (Integer) action.getParams().get(Action.ActionParam.FONT_SIZE);
            getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit().putInt("popupfontsize", size).apply();
            // A resize can arrive before any edition is shown; it is then only saved.
            if (mReaderFragment != null) {
                mReaderFragment.setTextZoom(size);
            }
            // Only FONT_RESIZE is claimed as handled; every other action returns false.
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no further actions reach this activity.
        ReaderManager.getInstance().getActionManager().unregister(this);
        super.onDestroy();
    }
}
