/*
 * Steps in only on the release of a touch held at least the long-press timeout. It maps the
 * release point to a text offset and, if a ClickableSpan sits there, consumes the event; every
 * other event goes to LinkMovementMethod unchanged. One lazily created instance is shared, which
 * works because it keeps no per-view state.
 */
package me.torrenor.mobilecg.views;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * LinkMovementMethod that lets a long press on a link go to the TextView's own long-click listener:
 * a touch held past the long-press timeout does not open the link when it is released.
 */
public class LongClickLinkMovementMethod extends LinkMovementMethod {

    private static LongClickLinkMovementMethod sInstance;

    public static LongClickLinkMovementMethod getInstance() {
        // Created on first use and then shared by every caller.
        if (sInstance == null) {
            sInstance = new LongClickLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Measured from down to up. With a 500 ms timeout, a 600 ms hold is filtered while a 300
        // ms tap still opens the link.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
            // Converts touch coordinates into layout coordinates by removing the total padding and
            // adding the scroll offset.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // Takes the nearest offset on that line, so a release beside the end of a line maps to
            // its last character.
            int off = layout.getOffsetForHorizontal(line, x);

            // The press was a long click (handled by the view), so the link under it is not opened.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                // Clears the link highlight left on the text, and returning true keeps the release
                // from reaching the link.
                Selection.removeSelection(buffer);
                return true;
            }
        }
        // Short presses, other actions and releases away from any link fall through, so taps still
        // open links.
        return super.onTouchEvent(widget, buffer, event);
    }
}
