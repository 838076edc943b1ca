/*
 * Implements every DownloadListener method with an empty body, so a listener can extend this class
 * and override only the events it needs while ignoring the rest.
 */
package me.torrenor.mobilecg.tug;

public class TugDownloadListenerAdapter implements DownloadListener {
    @Override
    public void onDownloadStart(TugTask task){

    }

    @Override
    public void onDownloadProgress(TugTask task){

    }

    @Override
    public void onDownloadSuccess(TugTask task){

    }

    @Override
    public void onDownloadFail(TugTask task){

    }

    @Override
    public void onDownloadDeleted(TugTask task){

    }

    @Override
    public void onDownloadPaused(TugTask task){

    }

    @Override
    public void onDownloadResumed(TugTask task){

    }
}
