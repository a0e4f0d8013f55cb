/*
 * Presents a drop-down panel whose seek bar lets the user preview popup font sizes and then keep
 * or discard the choice. The stored size comes from the "popupfontsize" entry of the
 * "user_preferences" shared preferences, and each bar step adds ten size units to a default taken
 * from resources. Each user move of the bar sends a FONT_RESIZE action through the ReaderManager's
 * action manager so the reader previews the size at once. Showing the panel resyncs the bar to the
 * stored size, and hiding it resends the original size, so a preview that was not saved is
 * reverted.
 */
package com.sollario.reader_sdk.component.fontadjuster;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;

public class FontAdjusterView extends LinearLayout {

    /**
     * Passed as the source of every FONT_RESIZE action this view sends.
     */
    private final static String TAG = "PS_" + FontAdjusterView.class.getSimpleName();

    protected LinearLayout mRootView;
    protected TextView mTitleTV;
    protected TextView mDescTV;
    protected View mDivider1;
    protected TextView mFirstTV;
    protected AppCompatSeekBar mSeekBar;
    protected TextView mLastTV;
    protected View mDivider2;
    protected TextView mSaveBtn;

    protected ReaderManager mReaderManager;

    /**
     * Milliseconds for the show and hide animations, taken from the platform's medium animation
     * time and applied over the animation resources' own durations.
     */
    protected int mDuration;
    /**
     * One-shot flag that makes the next progress callback skip its notification; set only before
     * the programmatic setProgress in showFontAdjuster and cleared by that callback.
     */
    protected boolean mDisableCall;

    /**
     * Size sent when the panel hides; reloaded from preferences on each show and replaced by the
     * previewed size on save.
     */
    protected int mOriginalFontSize;
    protected int mModifiedFontSize;
    /**
     * Size that progress zero stands for, read from the fontadjuster_fontsize_default integer
     * resource.
     */
    protected int mDefaultFontSize;

    public FontAdjusterView(Context context) {
        super(context);
        init(context);
    }

    public FontAdjusterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontAdjusterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FontAdjusterView(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Shared by all four constructors; inflates the panel without attaching it, adds it as the
     * only child, caches its views, wires the listeners and seeds both sizes. Any failure is
     * printed and swallowed, leaving later fields null.
     */
    protected void init(Context context) {
        try {
            // In the layout editor preview nothing is inflated and mReaderManager stays null.
            if (!isInEditMode()) {
                mRootView = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.font_adjuster_view, this, false);

                if (mRootView != null) {
                    addView(mRootView);

                    SharedPreferences prefs = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
                    mDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

                    //Get defaults
                    mDefaultFontSize = context.getResources().getInteger(R.integer.fontadjuster_fontsize_default);
                    // Falls back to the resource default when no size is stored; the previewed
                    // size starts equal.
                    mOriginalFontSize = prefs.getInt("popupfontsize",mDefaultFontSize);
                    mModifiedFontSize = mOriginalFontSize;

                    mTitleTV = mRootView.findViewById(R.id.fontadjuster_title);

                    mDescTV = mRootView.findViewById(R.id.fontadjuster_desc);

                    mDivider1 = mRootView.findViewById(R.id.fontadjuster_divider1);

                    mFirstTV = mRootView.findViewById(
                            R.id.fontadjuster_firsta);

                    mSeekBar = mRootView.findViewById(R.id.fontadjuster_seekBar);
                    if (mSeekBar != null) {
                        // Touch start and stop are ignored, so each intermediate position while
                        // dragging sends its own resize.
                        mSeekBar.setOnSeekBarChangeListener(
                                new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                                  boolean fromUser) {
                                        progressWasChanged(seekBar, progress, fromUser);
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                    }
                                });
                    }

                    mLastTV = mRootView.findViewById(
                            R.id.fontadjuster_lasta);

                    mDivider2 = mRootView.findViewById(R.id.fontadjuster_divider2);

                    mSaveBtn = mRootView.findViewById(R.id.fontadjuster_savebtn);
                    if (mSaveBtn != null) {
                        mSaveBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onSaveBtnClicked(v);
                            }
                        });
                    }

                }

                //Get ReaderManager instance
                mReaderManager = ReaderManager.getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps bar position linearly to a size: with a default of 100, progress 3 gives 100 + 10 * 3 =
     * 130. The size is stored even when the notification is skipped.
     */
    protected void progressWasChanged(SeekBar seekBar, int progress, boolean userInitiated) {
        int multiplier = 10;
        int progressFontIncrement =  multiplier * progress;

        try {
            mModifiedFontSize = mDefaultFontSize + progressFontIncrement;
            // Consumes the flag set by showFontAdjuster so syncing the bar sends no resize, while
            // the next user move notifies again.
            if(mDisableCall){
                mDisableCall = false;
            }else {
                Action action = new Action(Action.ActionName.FONT_RESIZE, TAG);
                action.addParam(Action.ActionParam.FONT_SIZE, mModifiedFontSize);
                mReaderManager.getActionManager().notify(action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onSaveBtnClicked(View v) {
        try {
            // Copying the preview into the original before hiding makes hideFontAdjuster send the
            // chosen size instead of reverting it; only the field changes.
            if (v != null) {
                //Keep the chosen size and hide adjuster
                mOriginalFontSize = mModifiedFontSize;
                hideFontAdjuster();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for both INVISIBLE and GONE.
     */
    public boolean isHidden() {
        return this.getVisibility() != VISIBLE;
    }

    public void showFontAdjuster() {
        try {
            if (getVisibility() != VISIBLE) {
                final Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_top);
                inAnimation.setDuration(mDuration);
                inAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        try {
                            setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void onAnimationEnd(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                this.startAnimation(inAnimation);

                SharedPreferences prefs = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
                mOriginalFontSize = prefs.getInt("popupfontsize",mDefaultFontSize);
                int progress = mSeekBar.getProgress();
                // Inverse of the mapping in progressWasChanged with integer division: a stored 135
                // over a default of 100 gives progress 3, which maps back to 130.
                int settingsSeekBarProgress = (mOriginalFontSize - mDefaultFontSize) / 10;

                // The flag is set only when the position really changes, because SeekBar calls
                // onProgressChanged only on a change; otherwise the flag would stay set and
                // swallow the user's next move.
                if(progress != settingsSeekBarProgress) {
                    mDisableCall = true;
                    mSeekBar.setProgress(settingsSeekBarProgress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideFontAdjuster() {
        try {
            // An INVISIBLE panel still passes this check, so it is animated out and still resends
            // the size.
            if (getVisibility() != GONE) {
                final Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_top);
                outAnimation.setDuration(mDuration);
                outAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        try {
                            setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void onAnimationEnd(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                this.startAnimation(outAnimation);

                //Update popup size back to original
                Action action = new Action(Action.ActionName.FONT_RESIZE, TAG);
                // Sent whether or not the bar moved, which undoes any unsaved preview; after a
                // save the original already equals the previewed size.
                action.addParam(Action.ActionParam.FONT_SIZE, mOriginalFontSize);
                mReaderManager.getActionManager().notify(action);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
