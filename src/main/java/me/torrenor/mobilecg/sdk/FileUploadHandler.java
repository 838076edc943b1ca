/*
 * Starts an upload of a local file and reports back through a listener with progress, the original
 * and thumbnail URLs on success, or a failure.
 */
package me.torrenor.mobilecg.sdk;

//文件上传的接口
public interface FileUploadHandler {

    void uploadFile(String filePath, boolean isPic, UploadResultListener listener);

    interface UploadResultListener {
        void onProgress(int progress);

        void onUploadSuccess(String origFileUrl, String thumbFileUrl);

        void onUploadFail();
    }

    /**
     * Gives empty bodies for all three callbacks, so a caller can override only the ones it needs.
     */
    class UploadResultListenerAdapter implements UploadResultListener {

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onUploadSuccess(String origFileUrl, String thumbFileUrl) {

        }

        @Override
        public void onUploadFail() {

        }

    }
}
