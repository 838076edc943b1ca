/*
 * Defers SingleChatView.applySingleChatContactInfo with a text and a DuduContact fixed at
 * creation.
 */
package me.torrenor.uisdk.activity.view;

import me.torrenor.mobilecg.database.entity.DuduContact;

/**
 * Runnable that carries a text and a contact into a deferred call on the chat view.
 */
final /* synthetic */ class ApplySingleChatContactInfoRunnable implements Runnable {

    /**
     * The target view, held until the runnable is dropped, so a pending run keeps it reachable.
     */
    private final SingleChatView chatView;
    private final String text;
    private final DuduContact contact;

    private ApplySingleChatContactInfoRunnable(SingleChatView chatView, String text, DuduContact contact) {
        this.chatView = chatView;
        // Both values are fixed when the runnable is built; later changes to the caller's
        // variables are not seen here.
        this.text = text;
        this.contact = contact;
    }

    /**
     * Same construction as lambdaFactory$, reachable only inside this class.
     */
    private static Runnable get$Lambda(SingleChatView chatView, String text, DuduContact contact) {
        return new ApplySingleChatContactInfoRunnable(chatView, text, contact);
    }

    /**
     * Each call returns a new runnable; a null text or contact is stored as given and passed on
     * unchecked.
     */
    public static Runnable lambdaFactory$(SingleChatView chatView, String text, DuduContact contact) {
        return new ApplySingleChatContactInfoRunnable(chatView, text, contact);
    }

    @Override
    public void run() {
        // Arguments are passed in the same order they were captured: text first, then contact.
        this.chatView.applySingleChatContactInfo(this.text, this.contact);
    }
}
