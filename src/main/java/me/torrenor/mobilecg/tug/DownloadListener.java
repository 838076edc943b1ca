/*
 * Callbacks for a TugTask's download lifecycle, each receiving the task that started, progressed,
 * succeeded, failed, was deleted, paused or resumed.
 */
package me.torrenor.mobilecg.tug;

/**
 * Download Listener.
 */
public interface DownloadListener{

    void onDownloadStart(TugTask task);

    void onDownloadProgress(TugTask task);

    void onDownloadSuccess(TugTask task);

    void onDownloadFail(TugTask task);

    void onDownloadDeleted(TugTask task);

    void onDownloadPaused(TugTask task);

    void onDownloadResumed(TugTask task);
}
