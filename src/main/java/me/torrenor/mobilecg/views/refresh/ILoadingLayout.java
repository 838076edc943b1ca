/*
 * Setters that a pull-to-refresh loading header exposes for its last-updated text, loading
 * drawable, the pull, refreshing and release labels, and the text typeface.
 */
package me.torrenor.mobilecg.views.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setTextTypeface(Typeface tf);
}
