package me.torrenor.mobilecg.util;

import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * BaseInputConnection docs say:
 * if the application's target SDK is {@link android.os.Build.VERSION_CODES#ICE_CREAM_SANDWICH} or later, calling
 *
 * {@link #deleteSurroundingText(int, int)} when you are not composing text does nothing at all. Applications should instead
 *
 * use {@link #sendKeyEvent(KeyEvent)} to send a hard key event and specifically delete text before the cursor.
 * Refer to {@link android.os.Build.VERSION_CODES#ICE_CREAM_SANDWICH} for more details.
 *
 * On Ice Cream Sandwich and up this connection keeps one placeholder character in the editable and turns a single
 * character delete into DEL key events.
 */
public class InputConnectionAccomodatingLatinIMETypeNullIssues extends BaseInputConnection {

    /**
     * Created lazily on first getEditable and reused afterwards.
     */
    Editable myEditable = null;

    public InputConnectionAccomodatingLatinIMETypeNullIssues(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public Editable getEditable() {
        Editable editable;

        // Below Ice Cream Sandwich the default editable is used unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (myEditable == null) {
                //Create a new myEditable backed by a single placeholder character.
                myEditable = new EditableAccomodatingLatinIMETypeNullIssues(EditableAccomodatingLatinIMETypeNullIssues.ONE_UNPROCESSED_CHARACTER);

                //Put the cursor after that single character so the first typed backspace works as expected
                Selection.setSelection(myEditable, 1);
            } else {
                int myEditableLength = myEditable.length();
                // The editable must never stay empty, or the next backspace would have nothing to
                // delete and no key event would be produced.
                if (myEditableLength == 0) {
                    //The placeholder character was deleted: give myEditable a character again and
                    //move the selection to 1, just as above.
                    myEditable.append(EditableAccomodatingLatinIMETypeNullIssues.ONE_UNPROCESSED_CHARACTER);
                    Selection.setSelection(myEditable, 1);
                }
            }
            editable = myEditable;
        } else {
            editable = super.getEditable();
        }


        return editable;
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        boolean keyIsSentSuccessfully = false;

        // Only a single character before the cursor becomes DEL key events; every other deletion
        // keeps the default behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && leftLength == 1 && rightLength == 0) {
            // The UP event is sent only if the DOWN event succeeded, and the result is true only
            // when both succeed.
            keyIsSentSuccessfully = super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        } else {
            keyIsSentSuccessfully = super.deleteSurroundingText(leftLength, rightLength);
        }

        return keyIsSentSuccessfully;
    }
}
