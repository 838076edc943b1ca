/*
 * Singleton download manager. addTask registers a listener per URL, then either reuses a finished
 * download recorded in tug_task whose file still exists or queues a DownloadRunnable on a
 * three-thread pool ordered by priority. A pool thread runs download, which saves the task row,
 * streams the body into a .tmp file, renames it into place, saves again and posts start, progress
 * and end events. notifyListeners delivers the events on the main thread and, on success or
 * failure, drops the URL from both maps. Those maps are shared between threads and guarded by
 * synchronized on the instance.
 */
package me.torrenor.mobilecg.tug;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.tug.db.TugDbHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads URLs to local files in the background, one task per URL shared by all its listeners,
 * recording each task in the tug_task table; listeners are called on the main thread.
 */
public class Tug {
    private static final String TAG = "Tug";
    /**
     * Values written to the _status column; addTask reuses a row only when it holds
     * STATUS_SUCCESS.
     */
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_SUCCESS = 2;
    private static final int STATUS_FAILED = 3;
    /**
     * Event kinds for notifyListeners; SUCCESS and FAIL also end the task.
     */
    private static final int EVENT_START = 0;
    private static final int EVENT_PROGRESS = 1;
    private static final int EVENT_SUCCESS = 2;
    private static final int EVENT_FAIL = 3;
    /**
     * Used as both core and maximum pool size, so at most three downloads run at once and the rest
     * wait in the queue.
     */
    private static final int THREADS = 3;

    private static final Tug instance = new Tug();

    /**
     * Task per URL from addTask until its end event is delivered; read and written only under this
     * instance's lock.
     */
    private final Map<String, TugTask> tasks = new HashMap<>();
    /**
     * Listeners per URL, guarded like tasks; a listener is held at most once per URL however often
     * it is added.
     */
    private final Map<String, List<DownloadListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    // Waiting downloads run in priority order, the highest first.
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(THREADS, THREADS, 0, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    public static Tug getInstance() {
        return instance;
    }

    /**
     * Adds the listener to the URL's running task, or starts one. A URL whose recorded download
     * completed and whose file still exists reports success without downloading again.
     */
    public synchronized void addTask(String url, int priority, String localPath, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(url);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(url, list);
        }
        // contains uses the listener's equals, so adding the same listener twice for a URL still
        // calls it once per event.
        if (!list.contains(listener)) {
            list.add(listener);
        }
        // The URL already has a task: the listener joins it and gets the events delivered from now
        // on, and the localPath and priority given in this call are ignored.
        if (tasks.containsKey(url)) {
            return;
        }

        TugTask task = new TugTask();
        task.url = url;
        task.localPath = localPath;
        task.priority = priority;
        // Only the newest row for the URL matters. Its id is kept even when the file is not
        // reused, so the new download updates that row instead of inserting another. The query
        // runs on the caller's thread while holding the Tug lock.
        Cursor cursor = db().rawQuery("SELECT _id, _local_path, _status FROM tug_task WHERE _url = ? ORDER BY _id DESC LIMIT 1",
                new String[]{url});
        try {
            if (cursor.moveToFirst()) {
                task.id = cursor.getLong(0);
                String recordedPath = cursor.getString(1);
                // A row marked successful whose file is gone falls through to a new download. A
                // reused row's path replaces the requested one, so listeners may see a different
                // localPath from the one they passed.
                if (cursor.getInt(2) == STATUS_SUCCESS && new File(recordedPath).exists()) {
                    task.localPath = recordedPath;
                    task.status = STATUS_SUCCESS;
                    task.progress = 100;
                    // Stored before the event is posted, so an addTask for the same URL before
                    // delivery joins this task instead of querying again.
                    tasks.put(url, task);
                    notifyListeners(task, EVENT_SUCCESS);
                    return;
                }
            }
        } finally {
            cursor.close();
        }
        tasks.put(url, task);
        // execute, not submit, queues the DownloadRunnable itself, so its compareTo orders the
        // queue. While fewer than three threads exist, a task starts at once and skips the queue,
        // so priority only orders tasks that actually wait.
        executor.execute(new DownloadRunnable(task));
    }

    /**
     * Stops calling the listener for the URL; the download itself goes on.
     */
    public synchronized void removeListener(String url, DownloadListener listener) {
        // A URL with no list is ignored. Removing the last listener leaves an empty list, and the
        // download still runs to its end.
        List<DownloadListener> list = listeners.get(url);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * The database is opened on first use, from the SDK's context, when nobody has set it up.
     */
    private synchronized SQLiteDatabase db() {
        if (TugDbHelper.getInstance() == null) {
            TugDbHelper.setInstance(new TugDbHelper(MainApp.getInstance()));
        }
        // Called both from addTask and from pool threads through save; the synchronized method
        // keeps two threads from creating the helper at once.
        return TugDbHelper.getInstance().getWritableDatabase();
    }

    private void save(TugTask task) {
        ContentValues values = new ContentValues();
        values.put("_url", task.url);
        values.put("_local_path", task.localPath);
        values.put("_file_total_size", task.fileTotalSize);
        values.put("_downloaded_size", task.downloadedSize);
        values.put("_status", task.status);
        values.put("_priority", task.priority);
        values.put("_progress", task.progress);
        // An id of 0 means no row yet, so the first save inserts and keeps the new row id and
        // later saves update that row. If insert returns -1, that value is kept as the id.
        if (task.id == 0) {
            task.id = db().insert("tug_task", null, values);
        } else {
            db().update("tug_task", values, "_id = ?", new String[]{String.valueOf(task.id)});
        }
    }

    /**
     * Calls the URL's current listeners on the main thread. Success and failure end the task, so
     * a later addTask for the URL starts anew.
     */
    private void notifyListeners(final TugTask task, final int event) {
        // Posting moves listener calls to the main thread, in the order one thread posted them.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener> list;
                synchronized (Tug.this) {
                    List<DownloadListener> current = listeners.get(task.url);
                    // Listeners walk a copy, so a callback may call addTask or removeListener
                    // without changing the list being walked.
                    list = current == null ? new ArrayList<DownloadListener>() : new ArrayList<>(current);
                    // Both maps are cleared before the callbacks run, so an addTask for the same
                    // URL from inside onDownloadSuccess starts a fresh lookup.
                    if (event == EVENT_SUCCESS || event == EVENT_FAIL) {
                        tasks.remove(task.url);
                        listeners.remove(task.url);
                    }
                }
                for (DownloadListener listener : list) {
                    switch (event) {
                        case EVENT_START:
                            listener.onDownloadStart(task);
                            break;
                        case EVENT_PROGRESS:
                            listener.onDownloadProgress(task);
                            break;
                        case EVENT_SUCCESS:
                            listener.onDownloadSuccess(task);
                            break;
                        default:
                            listener.onDownloadFail(task);
                    }
                }
            }
        });
    }

    /**
     * Fetches the task's URL into a temporary file beside the local path and moves it there only
     * when complete, so an existing local file is always a whole one.
     */
    private void download(TugTask task) {
        // Runs on a pool thread. The row is marked downloading before any network work, and
        // addTask never reuses a row left at this status.
        task.status = STATUS_DOWNLOADING;
        save(task);
        notifyListeners(task, EVENT_START);

        // The temporary file sits beside the target: for a localPath of /x/a.mp4 it is
        // /x/a.mp4.tmp.
        File tmp = new File(task.localPath + ".tmp");
        Response response = null;
        try {
            // This blocks the pool thread until the response headers arrive. A malformed URL makes
            // the request builder throw IllegalArgumentException, which the catch below turns into
            // a failure.
            response = client.newCall(new Request.Builder().url(task.url).build()).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length, and then progress stays 0 until
            // the end.
            task.fileTotalSize = body.contentLength();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    task.downloadedSize += n;
                    // Whole percent by integer division: 2,500,000 of 10,000,000 bytes gives 25.
                    task.progress = task.fileTotalSize > 0 ? (int) (task.downloadedSize * 100 / task.fileTotalSize) : 0;
                    // Only a change of whole percent posts an event, so a download posts at most
                    // about 101 progress events instead of one per 8 KB read.
                    if (task.progress != lastProgress) {
                        lastProgress = task.progress;
                        notifyListeners(task, EVENT_PROGRESS);
                    }
                }
            } finally {
                // Only the output is closed here; response.close in the outer finally releases the
                // body and its input stream.
                out.close();
            }
            // renameTo reports failure by returning false rather than throwing, so the IOException
            // is raised by hand to reach the failure path.
            if (!tmp.renameTo(new File(task.localPath))) {
                throw new IOException("cannot move " + tmp + " to " + task.localPath);
            }
            task.status = STATUS_SUCCESS;
            task.progress = 100;
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "download failed: " + task.url, e);
            // The partial temp file is removed; a target file that already existed is left as it
            // was.
            tmp.delete();
            task.status = STATUS_FAILED;
        } finally {
            if (response != null) {
                response.close();
            }
        }
        // The final status is written before the end event is posted, so a listener that calls
        // addTask again finds the success row.
        save(task);
        notifyListeners(task, task.status == STATUS_SUCCESS ? EVENT_SUCCESS : EVENT_FAIL);
    }

    private class DownloadRunnable implements Runnable, Comparable<DownloadRunnable> {
        private final TugTask task;

        DownloadRunnable(TugTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            download(task);
        }

        @Override
        public int compareTo(DownloadRunnable other) {
            // Higher priority sorts first: priority 5 compared with 1 gives 1 - 5 = -4, so it
            // leaves the queue first, and equal priorities have no set order.
            return other.task.priority - task.priority;
        }
    }
}
