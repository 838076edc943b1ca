/*
 * Builds a full-size white panel, centred vertically, that is shown when a page fails to load.
 * From top to bottom it holds an error image, an orange notice line, a grey hint line and a
 * rounded, outlined "retry" text button. The button's clicks go to a RetryClickListener built
 * around this panel. The package-private onErrorClickListener field is how the owner, here
 * WebLayout through ErrorClickHandler, gets told about a retry.
 */
package com.evmeto.gamesdk.view.h5;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.gamesdk.util.DrawableRes;
import com.evmeto.gamesdk.util.SdkUtils;
import com.evmeto.gamesdk.view.ViewHelper;

public class ErrorLayout extends LinearLayout {

    private TextView retryButton;

    /**
     * Package-private so that classes in this package can read it when the retry button is
     * clicked, and null until setOnErrorClickListener is called.
     */
    OnErrorClickListener onErrorClickListener;

    public ErrorLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#ffffff"));
        setGravity(Gravity.CENTER);

        ImageView errorImage = ViewHelper.createImage(getContext(), DrawableRes.loadError);
        ViewHelper.addView(this, errorImage, -2.0F, -2.0F);

        TextView noticeText = ViewHelper.createTextView(getContext(), "糟糕，加载失败～", 18, "#FF921B");
        ViewHelper.setPadding(noticeText, 0, 10, 0, 0);
        ViewHelper.addView(this, noticeText, -2.0F, -2.0F);

        TextView promptText = ViewHelper.createTextView(getContext(), "如您确认网络正常，可尝试修改DNS为114", 14, "#999999");
        ViewHelper.setPadding(promptText, 0, 10, 0, 10);
        ViewHelper.addView(this, promptText, -2.0F, -2.0F);

        retryButton = ViewHelper.createTextView(getContext(), "点击重试", 16, "#FF921B");
        retryButton.setGravity(Gravity.CENTER);
        // The fill is transparent and only the 1dp orange stroke with 20dp corners is drawn, so
        // the button shows as an outline over the white panel.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(SdkUtils.dpToPx(20));
        drawable.setColor(Color.parseColor("#00000000"));
        drawable.setStroke((int) SdkUtils.dpToPx(1), Color.parseColor("#FF921B"));
        retryButton.setBackgroundDrawable(drawable);
        ViewHelper.addView(this, retryButton, 120, 40);

        retryButton.setOnClickListener(new RetryClickListener(this));

    }

    public void setOnErrorClickListener(OnErrorClickListener onErrorClickListener) {
        this.onErrorClickListener = onErrorClickListener;
    }
}
