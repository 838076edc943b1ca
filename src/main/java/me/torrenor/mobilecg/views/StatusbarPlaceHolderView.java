/*
 * A layout whose height is always forced to the status bar height, so that it occupies exactly
 * that strip; below KitKat the height collapses to 0. The height is read once, at construction.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import me.torrenor.mobilecg.util.Utils;

public class StatusbarPlaceHolderView extends RelativeLayout {
    public StatusbarPlaceHolderView(Context context) {
        super(context);
        init(context, null);
    }

    public StatusbarPlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StatusbarPlaceHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private int statusbarH;

    private void init(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusbarH = Utils.getStatusBarHeight(context);
        } else {
            statusbarH = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The EXACTLY spec overrides the parent's height constraint and the layout params, while
        // the width is measured as usual.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(statusbarH, MeasureSpec.EXACTLY));
    }
}
