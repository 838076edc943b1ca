/*
 * Carries one chat view to a network background thread: stopScene queues it, and run calls
 * stopSceneOnBackground_, which asks for the current scene to be stopped and posts the result to
 * the UI thread.
 */
package me.torrenor.uisdk.activity.view;

/**
 * Runnable that stops the scene through the chat view when it is run.
 */
final /* synthetic */ class SingleChatStopSceneRunnable implements Runnable {

    private final SingleChatView chatView;

    private SingleChatStopSceneRunnable(SingleChatView chatView) {
        this.chatView = chatView;
    }

    private static Runnable get$Lambda(SingleChatView chatView) {
        return new SingleChatStopSceneRunnable(chatView);
    }

    public static Runnable lambdaFactory$(SingleChatView chatView) {
        return new SingleChatStopSceneRunnable(chatView);
    }

    @Override
    public void run() {
        // Takes no arguments, so it acts on whatever scene state the chat view holds at run time.
        this.chatView.stopSceneOnBackground_();
    }
}
