/*
 * A letter header row for an index list that shows a header's letter on a colored background.
 * build() constructs the row and inflates its layout once. The color setters and bind use the
 * views found then, so they must be called after build.
 */
package me.torrenor.mobilecg.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.model.LetterHeader;

public class ItemIndicator extends RelativeLayout {

    RelativeLayout relativeIndicator;
    TextView txtIndicator;
    /**
     * Guards onFinishInflate so the layout is inflated only once.
     */
    private boolean alreadyInflated_ = false;

    public ItemIndicator(Context context) {
        super(context);
    }

    public static ItemIndicator build(Context context) {
        ItemIndicator instance = new ItemIndicator(context);
        instance.onFinishInflate();
        return instance;
    }

    // Inflates the layout only once
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_item_indicator, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    public void onViewChanged(View hasViews) {
        relativeIndicator = (RelativeLayout) hasViews.findViewById(R.id.relative_indicator);
        txtIndicator = (TextView) hasViews.findViewById(R.id.txtIndicator);
    }

    /**
     * The argument is a color resource id and is resolved through resources, not a raw ARGB value.
     */
    public void setIndicatorBackgroundColor(int color) {
        relativeIndicator.setBackgroundColor(getResources().getColor(color));
    }

    public void setTxtIndicatorTextColor(int color) {
        txtIndicator.setTextColor(getResources().getColor(color));
    }

    /**
     * Shows the header's letter.
     */
    public void bind(LetterHeader header) {
        txtIndicator.setText(header.getLetter());
    }
}
