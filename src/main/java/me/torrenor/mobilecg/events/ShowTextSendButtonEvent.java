/*
 * Immutable event holding a single visibility flag, fixed when the event is created.
 */
package me.torrenor.mobilecg.events;

/**
 * Asks the chat input to show (true) or hide the text send button.
 */
public class ShowTextSendButtonEvent {

    private final boolean show;

    public ShowTextSendButtonEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
