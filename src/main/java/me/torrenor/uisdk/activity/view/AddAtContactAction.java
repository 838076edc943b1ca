/*
 * Forwards each value given to this one-argument action to the editor view's
 * addAtContactInEditText, as a contact, so the editor can insert that contact into its text field.
 */
package me.torrenor.uisdk.activity.view;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.util.FuncList;

final class AddAtContactAction implements FuncList.Action1 {

    private final BaseSendEditorView editorView;

    private AddAtContactAction(BaseSendEditorView editorView) {
        this.editorView = editorView;
    }

    private static FuncList.Action1 get$Lambda(BaseSendEditorView editorView) {
        return new AddAtContactAction(editorView);
    }

    public static FuncList.Action1 lambdaFactory$(BaseSendEditorView editorView) {
        return new AddAtContactAction(editorView);
    }

    @Override
    public void call(Object arg) {
        // The cast throws ClassCastException if the argument is not a DuduContact, while a null
        // argument passes the cast and reaches the editor unchanged.
        editorView.addAtContactInEditText((DuduContact) arg);
    }
}
