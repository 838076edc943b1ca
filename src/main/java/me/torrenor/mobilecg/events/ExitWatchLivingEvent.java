/*
 * Carries the rtmpUrl given at construction, which the setter can later replace. A null url is
 * stored as is.
 */
package me.torrenor.mobilecg.events;

/**
 * 退出观看直播间的EVENT
 *
 */
public class ExitWatchLivingEvent {

    String rtmpUrl;

    public ExitWatchLivingEvent(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }
}
