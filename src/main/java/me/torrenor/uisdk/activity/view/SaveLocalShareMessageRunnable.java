/*
 * Defers SingleChatView.storeAndListSharedMessage for one DuduMessage, binding the view and the
 * message now and making the call when the Runnable runs.
 */
package me.torrenor.uisdk.activity.view;

import me.torrenor.mobilecg.database.entity.DuduMessage;

/**
 * Runnable that carries one message into a deferred call on the chat view, so the work can run on
 * another thread or later.
 */
final /* synthetic */ class SaveLocalShareMessageRunnable implements Runnable {

    /**
     * Each instance is tied to one SingleChatView, and the factory makes a new instance on every
     * call.
     */
    private final SingleChatView chatView;
    /**
     * Captured at creation and never reassigned, so the run sees the message as it was referenced
     * when this was built.
     */
    private final DuduMessage message;

    private SaveLocalShareMessageRunnable(SingleChatView chatView, DuduMessage message) {
        this.chatView = chatView;
        this.message = message;
    }

    private static Runnable get$Lambda(SingleChatView chatView, DuduMessage message) {
        return new SaveLocalShareMessageRunnable(chatView, message);
    }

    public static Runnable lambdaFactory$(SingleChatView chatView, DuduMessage message) {
        return new SaveLocalShareMessageRunnable(chatView, message);
    }

    @Override
    public void run() {
        // Each run passes the same message object, so running this twice calls the handler twice
        // with that message.
        this.chatView.storeAndListSharedMessage(this.message);
    }
}
