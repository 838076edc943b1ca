/*
 * Holds a video message's snapshot URL, video location and extra metadata as a fastjson-annotated
 * bean, and turns itself into JSON through JsonProxy. The three-argument constructor puts the
 * video location into either the remote videoUrl or the localVideo field, so it sets at most one
 * of the two; the setters can fill either one later.
 */
package me.torrenor.mobilecg.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class VideoMessageData {

    @JSONField(name = "snap_url")
    private String snapUrl;

    @JSONField(name = "video_url")
    private String videoUrl;

    @JSONField(name = "extra_data")
    private VideoMessageExtra extra;

    @JSONField(name = "local_video")
    private String localVideo;

    public VideoMessageData(String snapUrl, String videoUrl, VideoMessageExtra extra) {
        this.snapUrl = snapUrl;
        // Any value starting with "http", including "https", counts as remote. A path such as
        // /storage/clip.mp4 goes to localVideo instead, and a null videoUrl throws
        // NullPointerException here.
        if(videoUrl.startsWith("http")) {
            this.videoUrl = videoUrl;
        } else {
            this.localVideo = videoUrl;
        }
        this.extra = extra;
    }

    public VideoMessageData(){}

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

    public VideoMessageExtra getExtra() {
        return extra;
    }

    public void setExtra(VideoMessageExtra extra) {
        this.extra = extra;
    }

    public String getLocalVideo() {
        return localVideo;
    }

    public void setLocalVideo(String localVideo) {
        this.localVideo = localVideo;
    }

    @Override
    public String toString() {
        return "VideoMessageData{" +
                "snapUrl='" + snapUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", extra=" + extra +
                '}';
    }

    public String toJsonString(){
        return JsonProxy.toJson(this);
    }
}
