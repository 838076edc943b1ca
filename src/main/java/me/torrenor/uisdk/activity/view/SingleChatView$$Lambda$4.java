package me.torrenor.uisdk.activity.view;

import android.view.View;

/**
 * Click listener bound to one chat view; each click is forwarded with the clicked view.
 */
final /* synthetic */ class SingleChatView$$Lambda$4 implements View.OnClickListener {

    private final SingleChatView chatView;

    private SingleChatView$$Lambda$4(SingleChatView chatView) {
        this.chatView = chatView;
    }

    private static View.OnClickListener get$Lambda(SingleChatView chatView) {
        return new SingleChatView$$Lambda$4(chatView);
    }

    public static View.OnClickListener lambdaFactory$(SingleChatView chatView) {
        return new SingleChatView$$Lambda$4(chatView);
    }

    @Override
    public void onClick(View view) {
        // Each call to the factory makes a new instance, so listeners are never shared between
        // views.
        this.chatView._lambda$onViewChanged$3(view);
    }
}
