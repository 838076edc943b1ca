/*
 * Draws a column of index letters and turns vertical touches into letter picks. onDraw divides the
 * padded height by the letter count to get equal cells, centres each letter in its cell, colours
 * it by whether it is in the used list and bolds the touched one. onTouchEvent maps y to a cell
 * through indexAt, and flipTo reports only when the cell changes. touchedIndex is the state shared
 * between touch handling and drawing.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical letter index beside a contact list. The letters share the height equally; touching or
 * moving over one reports its index and letter through onFlip, and lifting the finger calls
 * onFlipUp.
 */
public class SlideBarBaseView extends View {

    /**
     * A to Z, then "#" for names that do not start with a letter.
     */
    public static final String[] SPECIAL_CHAR_INDEX = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Largest letter size in sp; the letters shrink when the bar is too short for this size.
     */
    private static final float MAX_TEXT_SIZE_SP = 12;

    public interface onSlideBarBaseViewFlipListener {
        void onFlip(int index, String mChar);

        void onFlipUp();
    }

    /**
     * Starts as the shared SPECIAL_CHAR_INDEX array itself; setIndexs keeps the given array as it
     * is.
     */
    private String[] indexs = SPECIAL_CHAR_INDEX;
    /**
     * Letters that have entries in the list; null until setUsedIndexs, which draws every letter
     * as used.
     */
    private List<String> usedIndexs;
    private int usedTextColor = Color.DKGRAY;
    private int unusedTextColor = Color.LTGRAY;
    private onSlideBarBaseViewFlipListener flipListener;
    /**
     * Index of the letter under the finger, -1 when none; drawn bold and used to skip repeated
     * reports.
     */
    private int touchedIndex = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlideBarBaseView(Context context) {
        super(context);
        init();
    }

    public SlideBarBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideBarBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexs(String[] indexs) {
        // Null is stored as an empty array, so drawing and touches then do nothing instead of
        // failing.
        this.indexs = indexs == null ? new String[0] : indexs;
        // Reset because the old index may not exist among the new letters.
        touchedIndex = -1;
        invalidate();
    }

    /**
     * Colour values (not resource ids): the first for letters with entries, the second for the
     * others.
     */
    public void setTextColor(int usedTextColor, int unusedTextColor) {
        this.usedTextColor = usedTextColor;
        this.unusedTextColor = unusedTextColor;
        invalidate();
    }

    public void setUsedIndexs(List<String> usedIndexs) {
        // Copied, so later changes to the caller's list don't show until it is set again; null
        // brings back the all-used look.
        this.usedIndexs = usedIndexs == null ? null : new ArrayList<String>(usedIndexs);
        invalidate();
    }

    public void setFlipListener(onSlideBarBaseViewFlipListener flipListener) {
        this.flipListener = flipListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no letters nothing is drawn, and indexAt returns -1 so no touch is reported.
        if (indexs.length == 0) {
            return;
        }
        float top = getPaddingTop();
        // E.g. a 540 px bar with no padding and 27 letters gives 20 px cells.
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexs.length;
        // The smaller of 12 sp and 90% of a cell; with 20 px cells on a screen where 12 sp is 36
        // px, the text is 18 px.
        float textSize = Math.min(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE_SP,
                getResources().getDisplayMetrics()), cellHeight * 0.9f);
        paint.setTextSize(textSize);
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so this offset puts the glyphs' vertical middle
        // on the cell centre.
        float baselineOffset = -(metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < indexs.length; i++) {
            String letter = indexs[i];
            // List.contains compares with String equality, so used entries must match the letters
            // exactly, case included.
            boolean used = usedIndexs == null || usedIndexs.contains(letter);
            paint.setColor(used ? usedTextColor : unusedTextColor);
            // Set for every letter, so only the touched one is bold.
            paint.setFakeBoldText(i == touchedIndex);
            canvas.drawText(letter, centerX, top + cellHeight * i + cellHeight / 2f + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture once the finger is
                    // down on the bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Cleared so the letter under a new touch is reported even when it equals the last
                // one.
                touchedIndex = -1;
                flipTo(indexAt(event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving inside one letter reports it once; each new letter is reported as reached.
                flipTo(indexAt(event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing unbolds the letter on the redraw; onFlipUp is sent for a cancel as well
                // as a lift.
                touchedIndex = -1;
                invalidate();
                if (flipListener != null) {
                    flipListener.onFlipUp();
                }
                return true;
            default:
                // Other actions, such as those of extra pointers, get View's own handling.
                return super.onTouchEvent(event);
        }
    }

    /**
     * The letter under y, clamped to the first and last letter for touches above or below the bar.
     */
    private int indexAt(float y) {
        if (indexs.length == 0) {
            return -1;
        }
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexs.length;
        if (cellHeight <= 0) {
            return -1;
        }
        // E.g. with 20 px cells and top padding 10, y = 55 gives (55 - 10) / 20 = 2, the letter C;
        // a touch above the bar clamps to 0.
        int index = (int) ((y - getPaddingTop()) / cellHeight);
        return Math.max(0, Math.min(indexs.length - 1, index));
    }

    private void flipTo(int index) {
        // -1 means no letters or a zero-height bar; an unchanged index means the finger stayed in
        // its cell.
        if (index < 0 || index == touchedIndex) {
            return;
        }
        touchedIndex = index;
        invalidate();
        if (flipListener != null) {
            flipListener.onFlip(index, indexs[index]);
        }
    }
}
