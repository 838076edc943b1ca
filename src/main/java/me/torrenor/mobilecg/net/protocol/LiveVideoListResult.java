/*
 * Extends the common status with the live video list. fastjson fills it from the liveVideoList key
 * with LiveVideoItemSimpleInfo elements, so callers must check for null before iterating.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import me.torrenor.mobilecg.KeepAll;

/**
 * The list of live videos; null when the reply has none.
 */
@KeepAll
public class LiveVideoListResult extends BaseResult {

    @JSONField(name = "liveVideoList")
    private List<LiveVideoItemSimpleInfo> liveVideoList;

    public List<LiveVideoItemSimpleInfo> getLiveVideoList() {
        return liveVideoList;
    }

    public void setLiveVideoList(List<LiveVideoItemSimpleInfo> liveVideoList) {
        this.liveVideoList = liveVideoList;
    }
}
