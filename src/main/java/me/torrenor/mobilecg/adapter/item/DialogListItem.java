/*
 * A dialog list row that inflates a single TextView and picks its selector background from the
 * row's position and the list size.
 */
package me.torrenor.mobilecg.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.R;

public class DialogListItem extends RelativeLayout {
    TextView txtItem;

    private boolean alreadyInflated_ = false;

    public DialogListItem(Context context) {
        super(context);
    }

    /**
     * Calls onFinishInflate by hand so txtItem is assigned before bind is used.
     */
    public static DialogListItem build(Context context) {
        DialogListItem instance = new DialogListItem(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_item_dialog_list, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    public void onViewChanged(View hasViews) {
        txtItem = (TextView) hasViews.findViewById(R.id.txt_item);
    }

    /**
     * With size 3 and no title, row 0 gets the _up selector, row 2 gets the _down selector, and
     * row 1 is left with the layout's own background. A single item uses the _down selector when a
     * title sits above it and the _round selector otherwise.
     */
    public void bind(String data, int position, int size, boolean needTitle) {
        txtItem.setText(data);
        if (size == 1) {// single item
            txtItem.setBackgroundResource(needTitle?R.drawable.solrofen_selector_btn_normal_down:R.drawable.solrofen_selector_btn_normal_round);
            return;
        }
        if (position == 0) {// first row
            txtItem.setBackgroundResource(needTitle?R.drawable.solrofen_selector_btn_normal:R.drawable.solrofen_selector_btn_normal_up);
        } else if (position == size - 1) {// last row
            txtItem.setBackgroundResource(R.drawable.solrofen_selector_btn_normal_down);
        }
    }
}
