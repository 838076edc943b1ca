/*
 * Keeps three fixed-size scheduled pools and one shared list of tracked tasks, and changes that
 * list only under the class lock. execute wraps the Runnable in a Task and lists it when it has an
 * id or a serial. It schedules the task at once unless a listed task with the same serial has
 * already been scheduled. When a task ends, finish drops it and schedules the earliest listed task
 * with its serial, so each serial runs its tasks one at a time in submission order. For a
 * cancelled task, the managed flag decides whether run or cancelAll calls finish, so exactly one
 * of them does.
 */
package me.torrenor.mobilecg.util;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks off the main thread, on one thread pool per ThreadType, now or after a delay.
 * Tasks that share a serial run one after another in the order given; tasks given an id can be
 * cancelled with cancelAll(id, ...) while waiting or running. An empty id or serial means none.
 */
public class BackgroundExecutor {

    public enum ThreadType {
        IO, NETWORK, CALCULATION
    }

    /**
     * One pool per ThreadType, filled by the static block before any execute call can reach it;
     * all three keys are put, so get finds a pool for every non-null type.
     */
    private static final Map<ThreadType, ScheduledThreadPoolExecutor> EXECUTORS =
            new EnumMap<ThreadType, ScheduledThreadPoolExecutor>(ThreadType.class);

    static {
        // Example: with 8 processors IO and NETWORK get 16 core threads each and CALCULATION gets
        // 8; with 1 processor CALCULATION still gets 2. Tasks beyond that many wait in the pool's
        // queue.
        int cpus = Runtime.getRuntime().availableProcessors();
        EXECUTORS.put(ThreadType.IO, newPool("io", 2 * cpus));
        EXECUTORS.put(ThreadType.NETWORK, newPool("network", 2 * cpus));
        EXECUTORS.put(ThreadType.CALCULATION, newPool("calculation", Math.max(2, cpus)));
    }

    /**
     * Tasks that have an id or a serial, from when they are given until they end or are cancelled.
     */
    private static final List<Task> TASKS = new ArrayList<Task>();

    private static ScheduledThreadPoolExecutor newPool(final String name, int size) {
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(size, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // Threads are named bg-<name>-<n>, with n counting up from 1 per pool, e.g.
                // bg-io-1.
                return new Thread(r, "bg-" + name + "-" + count.incrementAndGet());
            }
        });
        // a cancelled delayed task leaves the queue at once instead of at its due time
        pool.setRemoveOnCancelPolicy(true);
        return pool;
    }

    /**
     * Untracked: with no id or serial the task never enters TASKS, so cancelAll cannot reach it.
     */
    public static void execute(Runnable runnable, ThreadType type) {
        execute(runnable, "", 0, "", type);
    }

    /**
     * Delay is in milliseconds; the task is untracked, like the one above.
     */
    public static void execute(Runnable runnable, long delay, ThreadType type) {
        execute(runnable, "", delay, "", type);
    }

    public static void execute(Runnable runnable, String id, String serial, ThreadType type) {
        execute(runnable, id, 0, serial, type);
    }

    /**
     * Takes the same lock as finish and cancelAll, so checking for a busy serial and then starting
     * or queueing the task happen as one step.
     */
    public static synchronized void execute(Runnable runnable, String id, long delay, String serial,
                                            ThreadType type) {
        Task task = new Task(runnable, id, delay, serial, type);
        // Only tracked tasks are listed; untracked ones go straight to the pool and leave nothing
        // to clean up.
        if (task.id != null || task.serial != null) {
            TASKS.add(task);
        }
        // a task whose serial is busy waits; the running one starts it when it ends
        if (task.serial == null || !hasSerialRunning(task.serial)) {
            start(task);
        }
    }

    /**
     * Cancels every task with this id: waiting ones never run, and a running one is interrupted
     * when mayInterruptIfRunning is true (it is then up to the task to stop).
     */
    public static synchronized void cancelAll(String id, boolean mayInterruptIfRunning) {
        // backwards, since finishing a task removes it from the list
        for (int i = TASKS.size() - 1; i >= 0; i--) {
            Task task = TASKS.get(i);
            // id must not be null, or this throws NullPointerException; tasks whose own id is null
            // never match.
            if (!id.equals(task.id)) {
                continue;
            }
            if (task.future != null) {
                task.future.cancel(mayInterruptIfRunning);
                // Whoever sets managed first owns the ending: if run already set it, run's finally
                // calls finish, so this side must not.
                if (!task.managed.getAndSet(true)) {
                    // it had not begun, so it will never end by itself: free its serial now
                    task.finish();
                }
            } else {
                // still waiting behind its serial
                TASKS.remove(i);
            }
        }
    }

    /**
     * A serial counts as busy when any listed task with it has a future, i.e. has been handed to a
     * pool, even if it is still waiting out its delay.
     */
    private static boolean hasSerialRunning(String serial) {
        for (Task task : TASKS) {
            if (task.future != null && serial.equals(task.serial)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called only under the class lock. Example: a task given delay 500 at now 1000 gets target
     * 1500; if its serial frees at 1200 it is scheduled with 300, and if at 1800 with 0, so it
     * runs at once.
     */
    private static void start(Task task) {
        long delay = 0;
        if (task.targetTimeMillis > 0) {
            // a task that waited behind its serial keeps its original due time
            delay = Math.max(0, task.targetTimeMillis - now());
        }
        // The future is recorded before the lock is released, and finish needs that lock, so a
        // task cannot finish and look for its successor before its own future is set.
        task.future = EXECUTORS.get(task.type).schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Milliseconds taken from System.nanoTime, which does not jump when the wall clock is changed;
     * only differences between readings mean anything.
     */
    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    /**
     * Serves both as the Runnable handed to the pool and as the tracking record kept in TASKS.
     */
    private static final class Task implements Runnable {
        final Runnable runnable;
        final String id;
        final String serial;
        final ThreadType type;
        /** Due time on the now() clock, or 0 for no delay. */
        final long targetTimeMillis;
        /** Set by whichever comes first: the task beginning to run, or its cancellation. */
        final AtomicBoolean managed = new AtomicBoolean();
        /**
         * Null while the task waits behind its serial and set by start; hasSerialRunning and
         * cancelAll use it to tell waiting tasks from scheduled ones.
         */
        Future<?> future;

        Task(Runnable runnable, String id, long delay, String serial, ThreadType type) {
            this.runnable = runnable;
            // Turning empty strings into null lets the rest of the class test only for null.
            this.id = "".equals(id) ? null : id;
            this.serial = "".equals(serial) ? null : serial;
            this.type = type;
            // A delay of 0 or less gives a target of 0, which start reads as no delay.
            this.targetTimeMillis = delay > 0 ? now() + delay : 0;
        }

        @Override
        public void run() {
            // Cancellation got here first, so the runnable is skipped, and finish is left to
            // cancelAll, which has already called it.
            if (managed.getAndSet(true)) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable e) {
                // reported like any uncaught exception instead of vanishing into the Future
                Thread thread = Thread.currentThread();
                thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
            } finally {
                finish();
            }
        }

        /**
         * Drops this task from the list and starts the next task waiting on its serial.
         */
        void finish() {
            // An untracked task is not in TASKS and no serial waits on it, so nothing is done and
            // no lock is taken.
            if (id == null && serial == null) {
                return;
            }
            synchronized (BackgroundExecutor.class) {
                TASKS.remove(this);
                if (serial != null) {
                    // TASKS keeps submission order and this task has already been removed, so the
                    // first match is the oldest waiting task of the serial; starting only that one
                    // keeps the serial one at a time.
                    for (Task next : TASKS) {
                        if (serial.equals(next.serial)) {
                            start(next);
                            break;
                        }
                    }
                }
            }
        }
    }
}
