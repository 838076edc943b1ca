/*
 * Each callback carries the request id and the group id, so one listener can follow several
 * uploads at once.
 */
package com.solrofen.im;

/**
 * Progress and result of a file upload the native agent performs for
 * ConnectService.httpUpload / httpUploadResume; id is the request id handed back at the start.
 */
public interface HttpUploadListener {
    void uploadProgress(int id, long total, long current, int groupId);

    void success(int id, Object result, int groupId);

    void error(int id, int status, String message, int groupId);
}
