/*
 * TextView that draws its text in an icon font taken from IconFontHandler, which allows glyphs to
 * be set as text. Every constructor applies the typeface first and then reads an optional
 * pressable-color attribute from XML. When that attribute is present, it installs a color state
 * list that keeps the color and lowers its alpha while pressed. The build factories call
 * onFinishInflate themselves for instances created in code.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.handler.IconFontHandler;
import me.torrenor.mobilecg.handler.interfaces.IIconFont;

public class IconFontTextView extends TextView {
    IIconFont iconFontHandler;

    public IconFontTextView(Context context) {
        super(context);
        init(context, null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    public static IconFontTextView build(Context context) {
        IconFontTextView instance = new IconFontTextView(context);
        instance.onFinishInflate();
        return instance;
    }

    public static IconFontTextView build(Context context, AttributeSet attrs) {
        IconFontTextView instance = new IconFontTextView(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static IconFontTextView build(Context context, AttributeSet attrs, int defStyleAttr) {
        IconFontTextView instance = new IconFontTextView(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The typeface is applied before attributes are read, so even views built without attributes
     * get the icon font.
     */
    private void init(Context context, AttributeSet attrs) {
        afterInject();

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Solrofen_IconFontTextView);

            try {
                // hasValue is checked first, so a view without the attribute keeps its normal text
                // colors and the black fallback is never applied.
                boolean hasPressableColor = typedArray.hasValue(R.styleable.Solrofen_IconFontTextView_hw_pressable_text_color);

                if (hasPressableColor) {
                    int textColor = typedArray.getColor(R.styleable.Solrofen_IconFontTextView_hw_pressable_text_color, Color.BLACK);
                    setTextColor(getColorStateList(textColor));
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    /**
     * Keeps the RGB bits and sets the alpha to 0x77 for the pressed state. For example, 0xFF336699
     * becomes 0x77336699. The not-pressed spec comes first, so the normal color applies whenever
     * the view is not pressed.
     */
    private ColorStateList getColorStateList(int color) {
        int pressedColor = color & 0x00FFFFFF | 0x77000000;
        int[][] states = new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}};
        int[] colors = new int[]{color, pressedColor};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    protected void afterInject() {
        iconFontHandler = IconFontHandler.getInstance_(getContext());
        setTypeface(iconFontHandler.getIconFont());
    }


}
