package com.sollario.feedapp;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/** The text size bar: steps 0 to 7 stand for the multipliers 0.25 to 2.0. */
public class CustomSeekBar extends AppCompatSeekBar {
    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(7);
    }
}
