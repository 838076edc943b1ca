/*
 * fastjson annotations map the offline JSON keys snap_url, video_url and extra_data onto the
 * fields. toVideoMessageData then parses the extra text into a VideoMessageExtra and builds a
 * VideoMessageData from the three values.
 */
package me.torrenor.mobilecg.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobilecg.KeepAll;

/**
 * Body of a short video or voice message fetched as an offline message: the same data the IM
 * delivers online (snap URL, video URL, extra data as JSON text), turned into a VideoMessageData.
 */
@KeepAll
public class VideoMessageOffline {

    @JSONField(name = "snap_url")
    private String snapUrl;

    @JSONField(name = "video_url")
    private String videoUrl;

    /**
     * Holds JSON text rather than a nested object, which is why it is parsed separately in
     * toVideoMessageData.
     */
    @JSONField(name = "extra_data")
    private String extraData;

    public String getSnapUrl() {
        return snapUrl;
    }

    public void setSnapUrl(String snapUrl) {
        this.snapUrl = snapUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Builds the stored form the way MessageManager does for an online video: the extra's read
     * status and praise count start at 0. Throws on malformed extra data or a null videoUrl.
     */
    public VideoMessageData toVideoMessageData() {
        // The parse may yield null, so the extra is only changed when present and is otherwise
        // passed on as null.
        VideoMessageExtra extra = JsonProxy.fromJson(extraData, VideoMessageExtra.class);
        if (extra != null) {
            // Both counters are reset so the stored message starts from 0 whatever values the
            // sender's extra carried.
            extra.setReadStatus(0);
            extra.setPraise(0);
        }
        return new VideoMessageData(snapUrl, videoUrl, extra);
    }
}
