/*
 * Notified when the soft keyboard is shown or hidden.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

public interface KeyboardStateListener {

    void onKeyboardShow();

    void onKeyboardHide();
}
