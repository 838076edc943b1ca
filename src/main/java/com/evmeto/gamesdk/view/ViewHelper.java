/*
 * Static helpers that build the SDK's views in code: they create image, text and linear-layout
 * views, attach children with sizes in dp, and set padding and drawable backgrounds. Child sizes
 * go through size(), which leaves -1 and -2 unchanged and converts every other value with
 * SdkUtils.dpToPx; padding and corner radii are converted the same way, without that exception.
 */
package com.evmeto.gamesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.gamesdk.util.SdkUtils;

/**
 * SDK的界面都在代码中创建, 尺寸单位为dp; -1 为 MATCH_PARENT, -2 为 WRAP_CONTENT
 */
public final class ViewHelper {

    /**
     * 标题栏文字颜色
     */
    public static String textColor = "#ffffff";

    public static ImageView createImage(Context context, int resId) {
        ImageView imageView = new ImageView(context);
        // A resource id of 0 means no image, so the view is left empty instead of resolving an
        // invalid resource.
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
        return imageView;
    }

    public static TextView createTextView(Context context, String text, float sp, String color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such as
        // one without the leading '#'.
        textView.setTextColor(Color.parseColor(color));
        return textView;
    }

    public static LinearLayout createLinearLayout(Context context, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        return layout;
    }

    public static void addView(ViewGroup parent, View child, float widthDp, float heightDp) {
        parent.addView(child, new ViewGroup.LayoutParams(size(widthDp), size(heightDp)));
    }

    public static void addLinearChild(LinearLayout parent, View child, float widthDp, float heightDp, int gravity, float weight) {
        // The weight shares out the space left along the layout's orientation; the gravity is set
        // on this child's params, so it places only this child.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(widthDp), size(heightDp), weight);
        params.gravity = gravity;
        parent.addView(child, params);
    }

    public static void setPadding(View view, float left, float top, float right, float bottom) {
        // Each side is converted separately and truncated to whole pixels by the int cast.
        view.setPadding((int) SdkUtils.dpToPx(left), (int) SdkUtils.dpToPx(top),
                (int) SdkUtils.dpToPx(right), (int) SdkUtils.dpToPx(bottom));
    }

    /**
     * 纯色背景, 上边两角和下边两角分别按给定的dp取圆角
     */
    public static void setBackground(View view, String color, int topRadiusDp, int bottomRadiusDp) {
        float top = SdkUtils.dpToPx(topRadiusDp);
        float bottom = SdkUtils.dpToPx(bottomRadiusDp);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        // The array holds an x,y pair per corner in the order top-left, top-right, bottom-right,
        // bottom-left, so the first four values round the top edge and the last four the bottom;
        // for example topRadiusDp 8 and bottomRadiusDp 0 round only the upper corners.
        drawable.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        view.setBackgroundDrawable(drawable);
    }

    /**
     * 按下时显示pressed图片, 其它时候显示normal图片
     */
    public static void setStateDrawables(View view, int normalResId, int pressedResId) {
        Context context = view.getContext();
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry has to be added before the empty state set, because a
        // StateListDrawable uses the first entry that matches and the empty set matches every
        // state; in the other order the pressed image would never show.
        if (pressedResId != 0) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(pressedResId));
        }
        if (normalResId != 0) {
            drawable.addState(new int[]{}, context.getResources().getDrawable(normalResId));
        }
        view.setBackgroundDrawable(drawable);
    }

    private static int size(float dp) {
        // Scaling the two layout constants would turn them into pixel sizes, so only other values
        // are converted; for example 48 becomes a pixel count.
        if (dp == -1 || dp == -2) {
            return (int) dp;
        }
        return (int) SdkUtils.dpToPx(dp);
    }
}
