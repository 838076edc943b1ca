/*
 * Upload reply that adds one URL field to BaseResult's common fields; fastjson fills it from the
 * JSON key named on the field.
 */
package me.torrenor.mobilecg.model;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.net.protocol.BaseResult;

/**
 * Reply of the file upload done through IMService.httpUpload: the url of the stored file.
 */
@KeepAll
public class FileResult extends BaseResult {

    /**
     * Same key as the url in the file-exist reply.
     */
    @JSONField(name = "file_url")
    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
