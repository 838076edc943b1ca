/*
 * Carries the int is_exist flag and the file_url string from a file lookup response. The flag
 * stays a raw int, so callers compare its values themselves.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class FileExist extends BaseResult implements Serializable {

    @JSONField(name = "is_exist")
    private int exist;

    @JSONField(name = "file_url")
    private String fileUrl;

    public int getExist() {
        return exist;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
