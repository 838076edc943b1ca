/*
 * A fluent builder. Each setter stores one part, replaces any earlier value and returns this.
 * build creates a new view tree on every call, adding parts in a fixed order and skipping null or
 * empty ones. A network image is added hidden and shown only once its download succeeds. The
 * builder itself never shows a dialog: build returns the root view for the caller to place.
 */
package com.evmeto.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.gamesdk.http.BitmapCallback;
import com.evmeto.gamesdk.http.HttpUtil;
import com.evmeto.gamesdk.util.SdkUtils;

/**
 * 弹窗内容的构造器. 自上而下: 右上角的按钮 (positive), 图标, 标题, 网络图片, 内容, 提示文字,
 * 活动按钮 (action), 单个按钮 (button), 底部一行的 negative 和 secondary 按钮. 未设置的部分不显示.
 */
public class DialogBuilder {

    /**
     * Text colour for the title, body text and the corner button.
     */
    private static final String TEXT_COLOR = "#333333";
    /**
     * The fill colour of filled buttons, and the text colour of the outlined negative button.
     */
    private static final String BUTTON_COLOR = "#ff7700";

    private String message;
    private String title;
    private String content;
    private String imageUrl;
    private Drawable imageDrawable;
    /**
     * Each button field stays null until its setter is called, and a null button is left out.
     */
    private Button button;
    private Button positiveButton;
    private Button negativeButton;
    private Button secondaryButton;
    private Button actionButton;

    /**
     * A button's label and its click listener, stored until build turns them into a TextView.
     */
    private static final class Button {
        final String text;
        final View.OnClickListener listener;

        Button(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public DialogBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public DialogBuilder setImageDrawable(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
        return this;
    }

    public DialogBuilder setButton(String text, View.OnClickListener listener) {
        this.button = new Button(text, listener);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveButton = new Button(text, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeButton = new Button(text, listener);
        return this;
    }

    public DialogBuilder setSecondaryButton(String text, View.OnClickListener listener) {
        this.secondaryButton = new Button(text, listener);
        return this;
    }

    public DialogBuilder setActionButton(String text, View.OnClickListener listener) {
        this.actionButton = new Button(text, listener);
        return this;
    }

    public View build(Context context) {
        // A new root is made on every call, so one builder can produce several independent views.
        LinearLayout root = ViewHelper.createLinearLayout(context, LinearLayout.VERTICAL);
        ViewHelper.setBackground(root, "#ffffff", 8, 8);
        ViewHelper.setPadding(root, 16, 8, 16, 16);
        // A minimum width of 260 dp, converted to pixels.
        root.setMinimumWidth((int) SdkUtils.dpToPx(260));

        // The positive button is drawn as plain text with no background, right-aligned at the top.
        if (positiveButton != null) {
            TextView corner = createButton(context, positiveButton, TEXT_COLOR, null);
            // -2 is WRAP_CONTENT and -1 is MATCH_PARENT, as in every layout size below.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.gravity = Gravity.RIGHT;
            root.addView(corner, params);
        }
        if (imageDrawable != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(imageDrawable);
            ViewHelper.addLinearChild(root, icon, -2, -2, Gravity.CENTER_HORIZONTAL, 0);
            // An AnimationDrawable is started here. Otherwise only its first frame would show.
            if (imageDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) imageDrawable).start();
            }
        }
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = ViewHelper.createTextView(context, title, 18, TEXT_COLOR);
            ViewHelper.setPadding(titleView, 0, 8, 0, 0);
            ViewHelper.addLinearChild(root, titleView, -2, -2, Gravity.CENTER_HORIZONTAL, 0);
        }
        // The image starts GONE, so a failed download (null bitmap) leaves no empty space.
        // Adjusting view bounds keeps its aspect ratio at full width.
        if (!TextUtils.isEmpty(imageUrl)) {
            final ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setVisibility(View.GONE);
            ViewHelper.addLinearChild(root, image, -1, -2, Gravity.CENTER_HORIZONTAL, 0);
            // The download finishes asynchronously, possibly after build returns. The view is
            // filled in whenever the callback arrives.
            HttpUtil.loadBitmap(imageUrl, new BitmapCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        image.setImageBitmap(bitmap);
                        image.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(content)) {
            TextView contentView = ViewHelper.createTextView(context, content, 15, TEXT_COLOR);
            ViewHelper.setPadding(contentView, 0, 8, 0, 8);
            ViewHelper.addLinearChild(root, contentView, -2, -2, Gravity.CENTER_HORIZONTAL, 0);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = ViewHelper.createTextView(context, message, 16, TEXT_COLOR);
            ViewHelper.setPadding(messageView, 0, 16, 0, 16);
            ViewHelper.addLinearChild(root, messageView, -2, -2, Gravity.CENTER_HORIZONTAL, 0);
        }
        if (actionButton != null) {
            // The action button sits above the single button when both are set. Both are full
            // width with a fixed height of 40.
            ViewHelper.addLinearChild(root, createButton(context, actionButton, "#ffffff", BUTTON_COLOR), -1, 40, Gravity.CENTER_HORIZONTAL, 0);
        }
        if (button != null) {
            ViewHelper.addLinearChild(root, createButton(context, button, "#ffffff", BUTTON_COLOR), -1, 40, Gravity.CENTER_HORIZONTAL, 0);
        }
        // The bottom row is added only if at least one of its buttons exists.
        if (negativeButton != null || secondaryButton != null) {
            LinearLayout row = ViewHelper.createLinearLayout(context, LinearLayout.HORIZONTAL);
            ViewHelper.setPadding(row, 0, 8, 0, 0);
            if (negativeButton != null) {
                // Zero width with weight 1 splits the row evenly between the two buttons. A lone
                // button takes the whole row. The negative button has inverted colours: orange
                // text on white.
                ViewHelper.addLinearChild(row, createButton(context, negativeButton, BUTTON_COLOR, "#ffffff"), 0, 40, Gravity.CENTER_VERTICAL, 1);
            }
            if (secondaryButton != null) {
                ViewHelper.addLinearChild(row, createButton(context, secondaryButton, "#ffffff", BUTTON_COLOR), 0, 40, Gravity.CENTER_VERTICAL, 1);
            }
            ViewHelper.addView(root, row, -1, -2);
        }
        return root;
    }

    /**
     * Builds a centred TextView with the button's label and listener. A null background colour
     * leaves the view without a background.
     */
    private static TextView createButton(Context context, Button button, String textColor, String backgroundColor) {
        TextView view = ViewHelper.createTextView(context, button.text, 16, textColor);
        view.setGravity(Gravity.CENTER);
        ViewHelper.setPadding(view, 8, 4, 8, 4);
        if (backgroundColor != null) {
            ViewHelper.setBackground(view, backgroundColor, 4, 4);
        }
        view.setOnClickListener(button.listener);
        return view;
    }
}
