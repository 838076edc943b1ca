/*
 * A ProgressBar fixed to the platform horizontal look by passing progressBarStyleHorizontal as the
 * default style attribute, so layouts need not set a style themselves.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal bar that shows how much of the longest audio message has been recorded.
 */
public class AudioProgressView extends ProgressBar {

    public AudioProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
