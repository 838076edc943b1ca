/*
 * Immutable event with one boolean flag, fixed at construction, read by whoever handles the chat
 * input.
 */
package me.torrenor.mobilecg.events;

/**
 * Asks the chat input whether to hide the soft keyboard and the emoji panel.
 */
public class HideKeyboardAndEmojiPanelEvent {

    private final boolean hide;

    public HideKeyboardAndEmojiPanelEvent(boolean hide) {
        this.hide = hide;
    }

    public boolean isHide() {
        return hide;
    }
}
