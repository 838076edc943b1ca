/*
 * Posts Runnables to the main looper through one shared Handler, either at once, after a delay, or
 * at an absolute uptime tagged with an id token. cancelAll removes only tasks still queued under
 * that token, so a task already running or finished is not affected.
 */
package me.torrenor.mobilecg.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs tasks on the main (UI) thread, now or after a delay. Tasks posted under an id can be
 * cancelled together with cancelAll(id) while they are still waiting.
 */
public class UiThreadExecutor {
    /**
     * Bound to the main looper, so every posted task runs on the UI thread whichever thread calls
     * runTask.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void runTask(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void runTask(Runnable runnable, long delay) {
        HANDLER.postDelayed(runnable, delay);
    }

    public static void runTask(String id, Runnable runnable, long delay) {
        // The Handler matches tokens by identity, so every id string is mapped to one instance.
        HANDLER.postAtTime(runnable, id.intern(), SystemClock.uptimeMillis() + delay);
    }

    public static void cancelAll(String id) {
        // Removes both runnables and messages that carry the interned id as their token.
        HANDLER.removeCallbacksAndMessages(id.intern());
    }
}
