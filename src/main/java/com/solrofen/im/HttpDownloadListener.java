package com.solrofen.im;

/**
 * Receives the progress and result of a download the native agent performs for
 * ConnectService.httpDownload. No code in the app implements or calls it, so it declares no
 * callback yet.
 */
public interface HttpDownloadListener {
}
