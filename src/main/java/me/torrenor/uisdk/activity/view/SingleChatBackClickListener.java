/*
 * Lets SingleChatView.handleSingleChatBackClick serve as an Android click listener: the factory
 * binds a chat view, and every click on the view this is set on is handed to that method.
 */
package me.torrenor.uisdk.activity.view;

import android.view.View;

/**
 * Click listener that forwards every click to the chat view it was built with; holds no state of
 * its own beyond that view.
 */
final /* synthetic */ class SingleChatBackClickListener implements View.OnClickListener {

    /**
     * Set once, and the listener keeps this chat view reachable for as long as the listener is
     * held.
     */
    private final SingleChatView chatView;

    private SingleChatBackClickListener(SingleChatView chatView) {
        this.chatView = chatView;
    }

    private static View.OnClickListener get$Lambda(SingleChatView chatView) {
        return new SingleChatBackClickListener(chatView);
    }

    public static View.OnClickListener lambdaFactory$(SingleChatView chatView) {
        return new SingleChatBackClickListener(chatView);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed through unchanged, so the target method sees the actual
        // source view.
        this.chatView.handleSingleChatBackClick(view);
    }
}
