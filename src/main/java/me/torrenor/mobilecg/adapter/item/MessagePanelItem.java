/*
 * One row of a stacked message panel. It shows datas[position] with face images substituted,
 * colored by colors[position]. Its background is chosen by the row's place in the list and by the
 * Style. Call setStyle before bind so the black drawables can be picked. build() runs the
 * constructor, which fetches the image and face utilities, then inflates the layout once.
 */
package me.torrenor.mobilecg.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.IMessagePannel.Style;

public class MessagePanelItem extends RelativeLayout {

    TextView txtItemMessagePannel;

    IImageUtils imageUtils;
    IFaceUtils faceUtils;
    /**
     * Null until setStyle is called; anything other than Black, null included, uses the light
     * drawables.
     */
    private Style style;
    private boolean alreadyInflated_ = false;

    public MessagePanelItem(Context context) {
        super(context);
        init_();
    }

    public static MessagePanelItem build(Context context) {
        MessagePanelItem instance = new MessagePanelItem(context);
        instance.onFinishInflate();
        return instance;
    }

    // Inflates the layout only once
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_item_message_pannel, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        init();
    }

    public void onViewChanged(View hasViews) {
        txtItemMessagePannel = (TextView) hasViews.findViewById(R.id.txt_item_message_pannel);
    }

    void init() {
        imageUtils = ImageUtils.getInstance_(getContext());
        faceUtils = FaceUtils.getInstance_(getContext());
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * datas and colors are indexed by the same position, so colors must be at least as long as
     * datas.
     */
    public void bind(String[] datas, int[] colors, int position) {
        String text = datas[position];
        // The displayed text comes from getFaceTextImage with the TextView; the tag holds a second
        // result built with null instead of the view.
        txtItemMessagePannel.setText(faceUtils.getFaceTextImage(text, txtItemMessagePannel));
        txtItemMessagePannel.setTextColor(colors[position]);
        setTag(faceUtils.getFaceTextImage(text, null));

        // Position 0 gets the top drawable, the last position the bottom one, and all others the
        // medium one, e.g. three rows give top, medium, bottom.
        if (style == Style.Black) {
            if (position == 0)
                imageUtils.setBackgroundResShape(this, R.drawable.solrofen_selector_item_message_pannel_black_top);
            else if (position == datas.length - 1)
                imageUtils.setBackgroundResShape(this, R.drawable.solrofen_selector_item_message_pannel_black_bottom);
            else
                imageUtils.setBackgroundResShape(this, R.drawable.solrofen_selector_item_message_pannel_black_medium);
        } else {
            if (position == 0)
                imageUtils.setBackgroundResShape(this, R.drawable.solrofen_selector_item_message_pannel_top);
            else if (position == datas.length - 1)
                imageUtils.setBackgroundResShape(this, R.drawable.solrofen_selector_item_message_pannel_bottom);
            else
                imageUtils.setBackgroundResShape(this, R.drawable.solrofen_selector_item_message_pannel_medium);
        }

        // A single row is both first and last; this overrides the top drawable set above with a
        // standalone panel background.
        if (datas.length == 1)
            if (style == Style.Black)
                imageUtils.setBackgroundResShape(this, R.drawable.solrofen_selector_message_pannel_black);
            else
                imageUtils.setBackgroundResShape(this, R.drawable.solrofen_selector_message_pannel);
    }
}
