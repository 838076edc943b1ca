/*
 * Two no-argument callbacks, one for the OK choice and one for cancel.
 */
package me.torrenor.mobilecg.listener;

public interface DialogCallback {

    void onOkClick();

    void onCancelClick();

}
