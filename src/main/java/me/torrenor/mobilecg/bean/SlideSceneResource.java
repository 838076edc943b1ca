/*
 * One page of a slide scene shared as images: a local path, the remote URL once uploaded, the
 * scene id and the page position. The page counts as ready once url is non-empty. Uploading
 * compresses the local file on first use, sends it through DuduMessageActions, then stores or
 * clears the URL and posts an EventSender event whether it succeeded or failed. The isUploading
 * flag stops a second upload from starting while one is running.
 */
package me.torrenor.mobilecg.bean;

import android.text.TextUtils;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.DuduMessageActions;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.sdk.FileUploadHandler;
import me.torrenor.mobilecg.util.Utils;

public class SlideSceneResource {
    private String path;    //本地URL
    private String url;     //远程URL
    /**
     * Caches the compressed copy's path, filled on the first call to getCompressPath.
     */
    private String compressPath;
    private String sceneId;
    private int pageNumber;
    private int totalPageNumber;
    private boolean isUploading;
    private boolean isFirstResource;
    private boolean isLastResource;

    /**
     * For pages already on the server: path stays null, so a non-forced uploadFile does nothing.
     */
    public SlideSceneResource(String url, String sceneId, int pageNumber, int totalPageNumber) {
        this.url = url;
        this.sceneId = sceneId;
        this.pageNumber = pageNumber;
        this.totalPageNumber = totalPageNumber;
    }

    public SlideSceneResource(String path, String url, String sceneId, int pageNumber, int totalPageNumber, boolean isUploading) {
        this.path = path;
        this.url = url;
        this.sceneId = sceneId;
        this.pageNumber = pageNumber;
        this.totalPageNumber = totalPageNumber;
        this.isUploading = isUploading;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setIsUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

    public boolean isFirstResource() {
        return isFirstResource;
    }

    public void setIsFirstResource(boolean isFirstResource) {
        this.isFirstResource = isFirstResource;
    }

    public boolean isLastResource() {
        return isLastResource;
    }

    public void setIsLastResource(boolean isLastResource) {
        this.isLastResource = isLastResource;
    }

    public boolean isResourceReady() {
        // A null url and an empty url both mean not ready.
        return !TextUtils.isEmpty(url);
    }

    public int getTotalPageNumber() {
        return totalPageNumber;
    }

    public void setTotalPageNumber(int totalPageNumber) {
        this.totalPageNumber = totalPageNumber;
    }

    public String getCompressPath() {
        // Compression runs only while no compressed path is cached; an empty result leaves the
        // cache empty, so the next call tries again.
        if (TextUtils.isEmpty(compressPath)) {
            compressPath = DuduMessageActions.getInstance_(MainApp.getInstance()).compressImage(path);
        }
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    @Override
    public String toString() {
        return "SlideSceneResource{" +
                "path='" + path + '\'' +
                ", url='" + url + '\'' +
                ", sceneId='" + sceneId + '\'' +
                ", pageNumber=" + pageNumber +
                ", totalPageNumber=" + totalPageNumber +
                ", isUploading=" + isUploading +
                ", isFirstResource=" + isFirstResource +
                ", isLastResource=" + isLastResource +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SlideSceneResource that = (SlideSceneResource) o;

        // Identity is url, scene id, page and total page count; path, compressed path and flags
        // are ignored. Because url changes on upload, the same page before and after upload
        // compares unequal.
        return pageNumber == that.pageNumber && totalPageNumber == that.totalPageNumber && (url != null ? url.equals(that.url) : that.url == null) && (sceneId != null ? sceneId.equals(that.sceneId) : that.sceneId == null);
    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (sceneId != null ? sceneId.hashCode() : 0);
        result = 31 * result + pageNumber;
        result = 31 * result + totalPageNumber;
        return result;
    }

    public void uploadFile(boolean isForce) {
        // A forced upload skips the readiness and path checks and passes the force flag through to
        // the upload call.
        if (isForce) {
            doUpload(isForce);
        } else {
            uploadFile();
        }
    }

    public void uploadFile() {
        // Without force, the upload runs only when no URL exists yet and a local path does.
        if (!isResourceReady() && !TextUtils.isEmpty(path)) {
            doUpload(false);
        }
    }

    private void doUpload(boolean isForceUpload) {
        // The flag is set before the async call and cleared in both result callbacks; calling
        // again while an upload is in flight does nothing.
        if (!isUploading()) {
            setIsUploading(true);
            String uploadFilePath = getCompressPath();
            // Falls back to the original file when compression gives no path.
            if (TextUtils.isEmpty(uploadFilePath)) {
                uploadFilePath = path;
            }
            Utils.debugFormat("CallSceneDebug doUpload %s", uploadFilePath);
            DuduMessageActions.getInstance_(MainApp.getInstance()).uploadOriginImage(uploadFilePath, isForceUpload, new FileUploadHandler.UploadResultListener() {
                @Override
                public void onUploadSuccess(String origFileUrl, String thumbFileUrl) {

                    // Only the original-file URL is kept; the thumbnail URL is discarded.
                    setUrl(origFileUrl);

                    setIsUploading(false);

                    Utils.debugFormat("CallSceneResource upload success");
                    // The same event is sent on success and on failure, with this resource
                    // attached; its url tells the two apart.
                    EventSender.getInstance_().sendImageShareUploadResult(SlideSceneResource.this);
                }

                @Override
                public void onUploadFail() {
                    // Clearing url makes isResourceReady false, so a later non-forced uploadFile
                    // can retry while path is still set.
                    setUrl(null);
                    setIsUploading(false);

                    Utils.debugFormat("CallSceneResource upload fail");
                    EventSender.getInstance_().sendImageShareUploadResult(SlideSceneResource.this);
                }

                // Progress updates are ignored.
                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }
}
