/*
 * Pair of callbacks for a view being attached to or detached from a window.
 */
package me.torrenor.mobilecg.adapter.interfaces;

public interface ViewHolderAttachStateListener {
    void onAttachedToWindow();
    void onDetachedFromWindow();
}
