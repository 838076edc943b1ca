/*
 * Defers BaseChatPresentationView.addTextMessageAsDanmaku for one message; asyncAddOneDanmakuMsg
 * posts it through UiThreadExecutor so the danmaku view is touched from there.
 */
package me.torrenor.uisdk.activity.view;


import me.torrenor.mobilecg.database.entity.DuduMessage;

/**
 * Runnable binding a view and one DuduMessage; each run passes that message to
 * addTextMessageAsDanmaku.
 */
final class AddPresentationDanmakuRunnable implements Runnable {
    private final BaseChatPresentationView view;
    /**
     * Captured at creation; a run uses this reference, so changes made to the message before the
     * run are seen.
     */
    private final DuduMessage message;

    private AddPresentationDanmakuRunnable(BaseChatPresentationView baseChatPresentationView, DuduMessage duduMessage) {
        this.view = baseChatPresentationView;
        this.message = duduMessage;
    }

    /**
     * Builds the same runnable as lambdaFactory$ but is reachable only inside this class.
     */
    private static Runnable get$Lambda(BaseChatPresentationView me, DuduMessage duduMessage) {
        return new AddPresentationDanmakuRunnable(me, duduMessage);
    }

    /**
     * Builds a new Runnable for each call, keeping both the view and the message reachable until
     * it is dropped.
     */
    public static Runnable lambdaFactory$(BaseChatPresentationView me, DuduMessage duduMessage) {
        return new AddPresentationDanmakuRunnable(me, duduMessage);
    }

    @Override
    public void run() {
        // Null and non-text messages reach the target unfiltered; addTextMessageAsDanmaku drops
        // them there, and also skips messages whose text is empty.
        this.view.addTextMessageAsDanmaku(this.message);
    }
}
