/*
 * Wraps an EditText so outside code can watch three kinds of events: keys before the input method,
 * selection changes, and copy, paste and cut from the context menu. Each kind has one listener
 * slot, filled through its setter and read into a local before use. An empty slot leaves that
 * event on the normal EditText path. The key hook can consume a key, while the selection and
 * clipboard hooks only observe, after the base class has acted.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports to its listeners the keys it gets before the input method, every
 * change of the selection, and copy, paste and cut from the text context menu.
 */
public class MonitoringEditText extends EditText {

    /**
     * Sees a key before the input method does; returning true consumes it.
     */
    public interface OnKeyPreImeListener {
        boolean onEditTextKeyPreIme(int keyCode, KeyEvent event);
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    /**
     * Called after the context menu action has been applied to the text.
     */
    public interface CopyPasteListener {
        void onTextCopy();

        void onTextPaste();

        void onTextCut();
    }

    /**
     * One listener per kind; setting a new one replaces the old, and passing null turns that hook
     * off.
     */
    private OnKeyPreImeListener keyPreImeListener;
    private OnSelectionChangeListener selectionChangeListener;
    private CopyPasteListener copyPasteListener;

    public MonitoringEditText(Context context) {
        super(context);
    }

    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitoringEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyPreImeListener(OnKeyPreImeListener keyPreImeListener) {
        this.keyPreImeListener = keyPreImeListener;
    }

    public void setSelectionChangeListener(OnSelectionChangeListener selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }

    public void setCopyPasteListener(CopyPasteListener copyPasteListener) {
        this.copyPasteListener = copyPasteListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Read once into a local so the null check and the call use the same listener.
        OnKeyPreImeListener listener = keyPreImeListener;
        // A listener returning true stops the key here, so the base class never handles it; false
        // lets the key go on exactly as if no listener were set.
        if (listener != null && listener.onEditTextKeyPreIme(keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The base class runs first, so the listener is told after the widget has applied the new
        // selection.
        super.onSelectionChanged(selStart, selEnd);
        // The TextView constructor already moves the selection, before the listener field can be
        // set, so the listener may still be null here.
        OnSelectionChangeListener listener = selectionChangeListener;
        if (listener != null) {
            listener.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The action runs first, so a paste listener already sees the pasted text.
        boolean consumed = super.onTextContextMenuItem(id);
        CopyPasteListener listener = copyPasteListener;
        if (listener != null) {
            // Only these menu ids are reported; select-all and other actions fall to default
            // without a call. Plain-text paste counts as a paste too.
            switch (id) {
                case android.R.id.copy:
                    listener.onTextCopy();
                    break;
                case android.R.id.paste:
                case android.R.id.pasteAsPlainText:
                    listener.onTextPaste();
                    break;
                case android.R.id.cut:
                    listener.onTextCut();
                    break;
                default:
                    break;
            }
        }
        // The listener call does not change the result; the base class's answer is returned as it
        // is.
        return consumed;
    }
}
