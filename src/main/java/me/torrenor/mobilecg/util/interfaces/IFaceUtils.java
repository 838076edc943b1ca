/*
 * Declares helpers that turn text into Spannable content with inline images for display in a View
 * or an EditText. The getFaceTextImage and translateFaceInText overloads differ by size, index
 * range and by animation or dark-background flags. Animation spans can be paused and resumed per
 * Context.
 */
package me.torrenor.mobilecg.util.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;

public interface IFaceUtils {
    void loadEmoji();

    Spannable decodeTextInEditText(CharSequence text, View v, boolean isDarkBackground);

    void filterEditTextWithLength(EditText editText, int len);

    Spannable getFaceTextImage(CharSequence text, int size, View v);

    Spannable getFaceTextImage(CharSequence text, View v);

    Spannable getFaceTextImage(CharSequence text, View v,
                               boolean hasAnimTranslateFace);

    /**
     * Adds separate flags for translated and animated faces, plus a dark-background flag.
     */
    Spannable getFaceTextImage2(CharSequence text, View v,
                                boolean hasAnimTranslateFace, boolean hasAnimAnimateFace,
                                boolean isDarkBackground);

    Spannable translateFaceInText(CharSequence text, int endIndex,
                                  boolean isDarkBackground, int size, View v);

    /**
     * Takes a start and length pair, where the other overload takes an end index.
     */
    Spannable translateFaceInText(CharSequence text,
                                  int start, int length, View v);

    void pauseAllAnimationSpans(Context context);

    void resumeAllAnimationSpans(Context context);

    String getEmojiFileName(String face, String filename);

    public boolean containEmoji(String txt);

    public Drawable getImageDrawable(String name, boolean hasAnim);
}
