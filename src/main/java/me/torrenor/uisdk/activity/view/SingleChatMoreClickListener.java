/*
 * Lets SingleChatView.handleSingleChatMoreClick serve as an Android click listener: the factory
 * binds a chat view, and each click passes the clicked view to that method.
 */
package me.torrenor.uisdk.activity.view;

import android.view.View;

/**
 * Click listener bound to one chat view; each click is forwarded with the clicked view.
 */
final /* synthetic */ class SingleChatMoreClickListener implements View.OnClickListener {

    /**
     * Set in the constructor and never reassigned, so every click from this instance reaches the
     * same chat view.
     */
    private final SingleChatView chatView;

    private SingleChatMoreClickListener(SingleChatView chatView) {
        this.chatView = chatView;
    }

    private static View.OnClickListener get$Lambda(SingleChatView chatView) {
        return new SingleChatMoreClickListener(chatView);
    }

    public static View.OnClickListener lambdaFactory$(SingleChatView chatView) {
        return new SingleChatMoreClickListener(chatView);
    }

    @Override
    public void onClick(View view) {
        // Each call to the factory makes a new instance, so listeners are never shared between
        // views.
        this.chatView.handleSingleChatMoreClick(view);
    }
}
