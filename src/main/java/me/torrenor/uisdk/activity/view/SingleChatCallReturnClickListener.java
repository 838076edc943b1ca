/*
 * Lets SingleChatView.handleSingleChatCallReturnClick serve as an Android click listener: the
 * factory binds a chat view, and every click on the view this is set on goes to that method.
 */
package me.torrenor.uisdk.activity.view;

import android.view.View;

/**
 * Click listener bound to one chat view; each click is forwarded with the clicked view.
 */
final /* synthetic */ class SingleChatCallReturnClickListener implements View.OnClickListener {

    /**
     * Fixed in the constructor, so all clicks go to the same chat view.
     */
    private final SingleChatView chatView;

    private SingleChatCallReturnClickListener(SingleChatView chatView) {
        this.chatView = chatView;
    }

    private static View.OnClickListener get$Lambda(SingleChatView chatView) {
        return new SingleChatCallReturnClickListener(chatView);
    }

    public static View.OnClickListener lambdaFactory$(SingleChatView chatView) {
        return new SingleChatCallReturnClickListener(chatView);
    }

    @Override
    public void onClick(View view) {
        // Runs on whichever thread dispatches the click, normally the UI thread for Android view
        // events.
        this.chatView.handleSingleChatCallReturnClick(view);
    }
}
