/*
 * Code in the same package reads and writes these package-private fields directly; other packages
 * can only read the URL and the local path.
 */
package me.torrenor.mobilecg.tug;

/**
 * One download of a URL to a local file; its fields mirror a row of the tug_task table.
 */
public class TugTask {
    long id;
    String url;
    String localPath;
    long fileTotalSize;
    long downloadedSize;
    int priority;
    int status;
    int progress;

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }
}
