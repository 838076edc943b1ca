/*
 * Runs queued call tasks one at a time, in order, on a dedicated thread that the constructor
 * starts. A sync task is removed as soon as its run returns. An async task stays at the head and
 * blocks the queue until lastSyncTaskOver is called with its id. All queue access and wake-ups go
 * through the instance's monitor. Calls made on the main thread are passed to a background
 * executor, so the main thread never waits on that monitor.
 */
package me.torrenor.mobilecg.util;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.util.interfaces.ICallEventQueue;

public class CallEventQueue implements ICallEventQueue, Runnable {

    public interface CallTask {
        boolean isSync();

        String id();

        void run();
    }

    /**
     * Created lazily. The first call starts the worker thread.
     */
    static CallEventQueue instance = null;

    private List<CallTask> tasks = new ArrayList<CallTask>();
    /**
     * True while an async task at the head waits for its completion signal. During that time the
     * worker starts nothing else.
     */
    private boolean running = false;

    private CallEventQueue() {
        new Thread(this).start();
    }

    public static CallEventQueue getInstance() {
        if (instance == null) {
            instance = new CallEventQueue();
        }
        return instance;
    }

    private void addTask(CallTask task) {
        Utils.debugFormat("CallTask add task id: %s, sync: %s", task.id(), task.isSync());
        synchronized (this) {
            tasks.add(task);
            // Wakes the worker only when it is not blocked on an async task. While one is running,
            // a new task simply waits its turn.
            if (!running) {
                notify();
            }
        }
    }

    @Override
    public void addTask(final Runnable task, final String id, final boolean isSync) {
        final CallTask callTask = new CallTask() {
            @Override
            public void run() {
                Utils.debug("CallTask run: " + id);
                task.run();
            }

            @Override
            public boolean isSync() {
                return isSync;
            }

            @Override
            public String id() {
                return id;
            }
        };

        // Main-thread callers hand off to a background thread, because taking the monitor can
        // block for as long as the worker holds it during task.run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    addTask(callTask);
                }
            }, "addTask", "addTask", BackgroundExecutor.ThreadType.CALCULATION);

        } else {
            addTask(callTask);
        }
    }

    @Override
    public void lastSyncTaskOver(final String id) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    lastSyncTaskOver_(id);
                }
            }, "lastSyncTaskOver", "lastSyncTaskOver", BackgroundExecutor.ThreadType.CALCULATION);

        } else {
            lastSyncTaskOver_(id);
        }
    }

    void lastSyncTaskOver_(String id) {
        Utils.debugFormat("CallTask over: %s", id);
        synchronized (this) {
            // Only a head task whose id is non-null and matches is released; a mismatched id or an
            // empty queue changes nothing. With queue [A async, B], calling over("B") does
            // nothing, while over("A") removes A so that B runs next.
            if (tasks.size() > 0 && tasks.get(0).id() != null && tasks.get(0).id().equals(id)) {
                CallTask task = tasks.remove(0);
                Utils.debugFormat("CallTask over - remove id: %s", task.id());
                running = false;
                notify();
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                // A wake-up while running just loops and waits again. Only lastSyncTaskOver clears
                // the flag.
                if (running) {
                    Utils.debug("CallTask async running");
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                if (tasks.size() == 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A second check covers wake-ups that arrive with nothing queued.
                if (tasks.size() == 0) {
                    continue;
                }

                CallTask task = tasks.get(0);
                // The task runs while the monitor is held, so addTask and lastSyncTaskOver calls
                // from other threads wait until it returns.
                task.run();

                if (task.isSync()) {
                    tasks.remove(0);
                } else {
                    // async task stays at the head until lastSyncTaskOver removes it
                    if (tasks.size() > 0 && task == tasks.get(0)) {
                        // If the async task already reported completion from within its own run,
                        // it is no longer at the head, and the worker goes on without waiting.
                        running = true;
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
