/*
 * JSON bean whose two addresses the setters replace in place after upload; checkIfNetUrl reports
 * which state the original image is in.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * JSON body of a "picurl" message: the original image and its thumbnail, each a local path before
 * upload and a network URL after.
 */
@KeepAll
public class ImageMsgBody {

    private String originUrl;

    private String thumbUrl;

    public ImageMsgBody() {
    }

    public ImageMsgBody(String originUrl, String thumbUrl) {
        this.originUrl = originUrl;
        this.thumbUrl = thumbUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * True when the original image is already a network URL, i.e. it has been uploaded; a null
     * originUrl counts as not uploaded.
     */
    public boolean checkIfNetUrl() {
        // A prefix test, so values using both the http and https schemes pass, while a file path
        // starting with "/" fails; thumbUrl is not checked and may still be local.
        return originUrl != null && originUrl.startsWith("http");
    }
}
