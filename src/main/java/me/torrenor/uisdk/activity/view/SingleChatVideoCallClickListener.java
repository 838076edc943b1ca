/*
 * Binds the video call button to its SingleChatView: onViewChanged registers it when the button is
 * present, and a click runs handleSingleChatVideoCallClick, which drops fast repeats and starts a
 * call to the conversation id.
 */
package me.torrenor.uisdk.activity.view;

import android.view.View;

/**
 * Click listener bound to one chat view; each click is forwarded with the clicked view.
 */
final /* synthetic */ class SingleChatVideoCallClickListener implements View.OnClickListener {

    /**
     * Final and set once, so the listener always forwards to the view it was made for.
     */
    private final SingleChatView chatView;

    private SingleChatVideoCallClickListener(SingleChatView chatView) {
        this.chatView = chatView;
    }

    private static View.OnClickListener get$Lambda(SingleChatView chatView) {
        return new SingleChatVideoCallClickListener(chatView);
    }

    public static View.OnClickListener lambdaFactory$(SingleChatView chatView) {
        return new SingleChatVideoCallClickListener(chatView);
    }

    @Override
    public void onClick(View view) {
        // The listener adds no checks, so any guard on the click must live in the target method.
        this.chatView.handleSingleChatVideoCallClick(view);
    }
}
