/*
 * Names the live-show Activity and starts or plays a live show by its id.
 */
package me.torrenor.mobilecg.sdk;

import android.app.Activity;

/**
 * 视频直播，点播的相关接口
 */
public interface LiveShowUILogicHandler {

    Class<? extends Activity> getLiveShowActivity();

    void startLiveShow(String liveId, int requestCode);

    void playLiveShow(String liveId);
}
