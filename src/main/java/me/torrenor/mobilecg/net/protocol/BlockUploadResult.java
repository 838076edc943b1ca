/*
 * Extends the common status with the upload id and the file url, which fastjson maps from
 * upload_id and file_url. Both stay null when a reply omits them.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

/**
 * Reply to one block of a multipart upload: result code 0 means the block was taken. The upload id
 * ties later blocks to the same upload; the file url comes with the last block.
 */
@KeepAll
public class BlockUploadResult extends BaseResult {

    /**
     * Same key the block request and the abort request send the id under.
     */
    @JSONField(name = "upload_id")
    private String uploadId;

    /**
     * Only the reply to the last block carries this key, so earlier block replies leave it null.
     */
    @JSONField(name = "file_url")
    private String fileUrl;

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
