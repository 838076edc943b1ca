/*
 * Carries the metadata attached to a video message: type, animation, progress, read status,
 * duration, share links, creator, audio URL and several flags. It serializes itself through
 * JsonProxy. VideoMessageData keeps one instance in its extra field, which is written under the
 * extra_data key there. Three fields get snake_case keys through @JSONField, and the rest follow
 * fastjson's default naming.
 */
package me.torrenor.mobilecg.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class VideoMessageExtra {

    private int type;

    private int animation;

    private int progress;

    @JSONField(name = "read_status")
    private int readStatus;

    /**
     * duration is a long while the other numeric counts are int, so only this value can exceed
     * Integer.MAX_VALUE.
     */
    private long duration;

    private String costume;

    private boolean burned;

    private float facelift;

    private String shareUrl;

    private String shareSnap;

    private int praise;

    /**
     * forward and front keep these initial values on the no-argument path. The long constructor
     * overwrites front with its argument but leaves forward false.
     */
    private boolean forward = false;

    private boolean front = true;

    @JSONField(name = "creator_uid")
    private String creatorUID;

    @JSONField(name = "audio_url")
    private String audioUrl;

    /**
     * The no-argument form leaves numbers at zero, strings null, burned and forward false and
     * front true, so a bean filled only through setters starts from these values.
     */
    public VideoMessageExtra(){}

    /**
     * Sets eleven fields; shareUrl, shareSnap, forward and audioUrl keep their defaults and need
     * their setters. facelift comes before burned here, the reverse of the field order, so
     * positional callers must follow this signature rather than the declarations.
     */
    public VideoMessageExtra(int type, int animation, int progress, int readStatus, long duration, String costume, float facelift, boolean burned, int praise, String creatorUID , boolean front ) {
        this.type = type;
        this.animation = animation;
        this.progress = progress;
        this.readStatus = readStatus;
        this.duration = duration;
        this.costume = costume;
        this.burned = burned;
        this.facelift = facelift;
        this.praise = praise;
        this.creatorUID = creatorUID;
        this.front = front;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAnimation() {
        return animation;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    public int getProgress() {
        return progress;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCostume() {
        return costume;
    }

    public void setCostume(String costume) {
        this.costume = costume;
    }

    public boolean isBurned() {
        return burned;
    }

    public void setBurned(boolean burned) {
        this.burned = burned;
    }

    public void setFacelift(float facelift) {
        this.facelift = facelift;
    }

    public float getFacelift() {
        return facelift;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareSnap() {
        return shareSnap;
    }

    public void setShareSnap(String shareSnap) {
        this.shareSnap = shareSnap;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public String toJsonString(){
        return JsonProxy.toJson(this);
    }

    public void setCreatorUID(String creatorUID) {
        this.creatorUID = creatorUID;
    }

    public String getCreatorUID() {
        return creatorUID;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public boolean isFront() {
        return front;
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * The text lists every field except audioUrl, so a set audio link does not appear in logs
     * built from it.
     */
    @Override
    public String toString() {
        return "VideoMessageExtra{" +
                "type=" + type +
                ", animation=" + animation +
                ", progress=" + progress +
                ", readStatus=" + readStatus +
                ", duration=" + duration +
                ", costume='" + costume + '\'' +
                ", burned=" + burned +
                ", facelift=" + facelift +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareSnap='" + shareSnap + '\'' +
                ", praise=" + praise +
                ", forward=" + forward +
                ", front=" + front +
                ", creatorUID='" + creatorUID + '\'' +
                '}';
    }
}
