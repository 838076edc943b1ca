/*
 * Bridges call actions to the audio, event and SDK UI layers. The constructor fetches the audio
 * handler and then the event sender, so each method can run as soon as getInstance_ returns.
 * requestCall silences playback and then emits a call event. The other three methods forward to
 * the UILogicHandler held by the SDK client and do nothing when none is set.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;

import me.torrenor.mobilecg.handler.AudioHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IAudioHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.UILogicHandler;
import me.torrenor.mobilecg.util.interfaces.ICallUtils;

public class CallUtils implements ICallUtils {

    Context context;

    IAudioHandler audioHandler;
    IEventSender eventSender;

    private CallUtils(Context context) {
        this.context = context;
        init_();
    }

    /**
     * Builds a new instance on every call; nothing is cached in this class.
     */
    public static CallUtils getInstance_(Context context) {
        return new CallUtils(context);
    }

    private void init_() {
        audioHandler = AudioHandler.getInstance_(context);
        init();
    }

    void init() {
        eventSender = EventSender.getInstance_();// 事件发送处理
    }

    /**
     * 是否发起呼叫成功
     */
    @Override
    public boolean requestCall(String partnerDuduUid, String partnerCgAccount) {
        Utils.debugFormat("CallService call %s", partnerDuduUid);
        if (audioHandler.isPlaying()) { // 关掉正在播放的
            audioHandler.stopPlay();
        }

        eventSender.sendCallEvent(partnerDuduUid, partnerCgAccount, "V");
        // The result is always true; the outcome of sendCallEvent is not inspected.
        return true;
    }

    @Override
    public void floatVideo2Live() {
        UILogicHandler handler = CGSDKClientImpl.getInternalInstance().getUiLogicHandler();
        if (handler != null) {
            handler.showVideoLivingPage(true);
        }
    }

    @Override
    public void videoIncoming() {
        UILogicHandler handler = CGSDKClientImpl.getInternalInstance().getUiLogicHandler();
        if (handler != null) {
            handler.showVideoIncomingPage(false);
        }
    }

    @Override
    public void requestCallFromOtherActivity(String account) {
        UILogicHandler handler = CGSDKClientImpl.getInternalInstance().getUiLogicHandler();
        if (handler != null) {
            handler.showVideoCallingPage(account);
        }
    }
}
