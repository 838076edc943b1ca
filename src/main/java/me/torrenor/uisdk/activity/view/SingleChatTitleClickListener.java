/*
 * Holds one SingleChatView so the chat's title text can forward clicks to it; onViewChanged
 * creates one through lambdaFactory$ and registers it only when the title view exists in the
 * inflated layout.
 */
package me.torrenor.uisdk.activity.view;

import android.view.View;

/**
 * Click listener bound to one chat view; each click is forwarded with the clicked view.
 */
final /* synthetic */ class SingleChatTitleClickListener implements View.OnClickListener {

    private final SingleChatView chatView;

    private SingleChatTitleClickListener(SingleChatView chatView) {
        this.chatView = chatView;
    }

    private static View.OnClickListener get$Lambda(SingleChatView chatView) {
        return new SingleChatTitleClickListener(chatView);
    }

    /**
     * Each call makes a new listener, so each registration gets its own object.
     */
    public static View.OnClickListener lambdaFactory$(SingleChatView chatView) {
        return new SingleChatTitleClickListener(chatView);
    }

    @Override
    public void onClick(View view) {
        // Delegates to a different target than the other listeners, so each registered button
        // keeps its own handler.
        this.chatView.handleSingleChatTitleClick(view);
    }
}
