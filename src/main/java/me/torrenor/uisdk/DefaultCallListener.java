/*
 * Default call listener that turns call events into ringtone, beep and vibration handling, and
 * schedules UI page changes through the SDK's call task queues. On its first invocation,
 * onCallEvent resolves the event sender, VoIP manager, system audio and vibrator services and the
 * speaker handler, then switches on the event. Outgoing events drive the ringback and the calling
 * page, while incoming events drive the ringtone, vibration and the incoming and living pages.
 * End-of-call events set CallState to Idle, and most of them also queue a view close followed by
 * liveClosed. The audio_play device is locked after a ringtone starts and unlocked when incoming
 * music stops.
 */
package me.torrenor.uisdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.handler.DeviceFactory;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.SpeakerHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.model.CallInfo;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.CallEventQueue;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.voip.VoipAndroid;

public class DefaultCallListener implements CGSDKClient.CallListener {
    /**
     * Vibration timings in milliseconds, alternating off and on from a 0 ms start: a 2000 ms buzz,
     * then 800 ms buzzes separated by gaps of 1500, then 1700, 1200 and finally 700 ms.
     */
    private static final long[] pattern = {0, 2000, 1500, 800, 1700, 800, 1700, 800, 1700, 800,
            1200, 800, 1200, 800, 1200, 800, 1200, 800, 700, 800, 700, 800, 700, 800, 700, 800,
            700, 800, 700, 800, 700, 800, 700}; // OFF/ON/OFF/ON...

    /**
     * The fields below stay null until the first onCallEvent fills them, and the null check on
     * eventSender stands in for all of them.
     */
    Context context;

    IEventSender eventSender;

    IVoipAndroidManager voipAndroidManager;

    ISpeakerHandler speakerHandler;


    AudioManager audioManager;

    Vibrator vibrator;

    public DefaultCallListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallEvent(CGSDKClient.CallEvent callEvent, CallInfo callInfo, CallInfo peerCallInfo, String handleId, String liveId) {
        // services are resolved lazily on the first event
        if (eventSender == null) {
            eventSender = EventSender.getInstance_();
            voipAndroidManager = VoipAndroidManager.getInstance_(context);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            vibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
            speakerHandler = SpeakerHandler.getInstance_(context.getApplicationContext());
        }
        switch (callEvent) {
            case CALLING:
                playCallingMusic();
                // The calling page is not shown directly but queued as a client call task named
                // showCallingView, after the ringback has been started.
                CGSDKClientImpl.getInstance().addCallTask(() -> CGSDKClientImpl.getInternalInstance().getUiLogicHandler().showVideoCallingPage(handleId), "showCallingView");
                break;
            case CALL_ACCEPTED:
                CGSDKClientImpl.getInstance().stopPlayMusic();
                break;
            case CALL_CANCEL:
                CGSDKClientImpl.getInstance().stopPlayMusic();
                playBeep(R.raw.sound_reject);
                closeCallingView();
                break;
            case CALL_BUSY:
            case CALL_HANGUP:
                playBeep(R.raw.sound_reject);
                CGSDKClientImpl.getInstance().stopPlayMusic();
                closeCallingView();
                break;
            case INCOMING:
                // The incoming page is queued on CallEventQueue under the name showIncomingView
                // before the ringtone and vibration start.
                CallEventQueue.getInstance().addTask(() -> CGSDKClientImpl.getInternalInstance().getUiLogicHandler().showVideoIncomingPage(false), "showIncomingView", false);
                startPlayIncomingMusic();
                break;
            case INCOMING_ACCEPT:
                stopPlayIncommingMusic();
                break;
            case INCOMING_REJECT:
                stopPlayIncommingMusic();
                // Rejecting only silences the ringtone and resets CallState; unlike
                // INCOMING_HANGUP, it queues no view closing and no liveClosed.
                CallState.getInstance().setStatus(CallState.Status.Idle);
                break;
            case INCOMING_HANGUP:
                stopPlayIncommingMusic();
                CallState.getInstance().setStatus(CallState.Status.Idle);
                CallEventQueue.getInstance().addTask(() -> {
                    CGSDKClientImpl.getInstance().closeCamera(null);
                    // If the close event is not sent, the named task is marked finished here so
                    // the queue can move on to the liveClosed task queued after it.
                    if (!eventSender.sendCloseLiveEvent()) {
                        CallEventQueue.getInstance().lastSyncTaskOver("closeLivingView");
                    }
                }, "closeLivingView", false);
                CallEventQueue.getInstance().addTask(() -> CGSDKClientImpl.getInstance().liveClosed(), "", true);
                break;
            case LIVING:
                stopPlayIncommingMusic();
                CallEventQueue.getInstance().addTask(() -> CGSDKClientImpl.getInternalInstance().getUiLogicHandler().showVideoLivingPage(false), "showLivingView", false);
                break;
            case LIVING_HANGUP:
            case LIVING_USER_HANGUP:
                // State goes Idle before the close tasks are queued, so it is already Idle by the
                // time they run.
                CallState.getInstance().setStatus(CallState.Status.Idle);
                CallEventQueue.getInstance().addTask(() -> CGSDKClientImpl.getInternalInstance().getUiLogicHandler().closeLiveView(0), "closeLivingView", false);
                CallEventQueue.getInstance().addTask(() -> CGSDKClientImpl.getInstance().liveClosed(), "", true);
                break;

            case PEER_PICKUP:
                // Peer proximity changes are forwarded as live events: true on pickup, false on
                // leave.
                eventSender.sendLivePeerProximityChangeEvent(true);
                break;
            case PEER_PICKUP_LEAVE:
                eventSender.sendLivePeerProximityChangeEvent(false);
                break;
        }
    }

    @Override
    public void onLiveTime(long second) {
        // Each tick forwards the elapsed seconds, and relies on onCallEvent having already run,
        // since eventSender is assigned there.
        eventSender.sendLiveDurationTimeEvent(second,0,true);
    }

    private void closeCallingView() {
        // Resets CallState, then queues the hangup event and liveClosed after it; when the hangup
        // event is not sent, closeCallingView is marked over here so the queue proceeds to
        // liveClosed.
        CallState.getInstance().setStatus(CallState.Status.Idle);
        CGSDKClientImpl.getInstance().addCallTask(() -> {
            if (!eventSender.sendCallHangupEvent()) {
                CGSDKClientImpl.getInstance().callTaskOver("closeCallingView");
            }
        }, "closeCallingView");
        CGSDKClientImpl.getInstance().addCallTask(() -> CGSDKClientImpl.getInstance().liveClosed());
    }

    private void playCallingMusic() {
        Utils.debug("CallService startPlayMusic " + this);
        // -2 means silent, -1 means the built-in ringback
        if (Constant.OUTGOING_RINGTONE != -2) {
            if (isSound()) {
                // Any MP3 still playing is stopped first so the ringback plays alone, and the
                // audio_play device is locked only when sound actually started.
                voipAndroidManager.stopAllMp3Files();
                // A value of -1 plays R.raw.ringback, while any other value besides -2 is used
                // directly as the resource to play.
                voipAndroidManager.playMp3File(Constant.OUTGOING_RINGTONE != -1 ? Constant.OUTGOING_RINGTONE : R.raw.ringback, true, true, false, VoipAndroid.MP3_TYPE.MUSIC);
                DeviceFactory.getDevice("audio_play").lock();
            }
        }
    }

    private void playBeep(int ring) {
        // Beeps are skipped unless the ringer mode is normal, so silent and vibrate modes stay
        // quiet.
        if (isSound()) {
            voipAndroidManager.playMp3File(ring, true, false, false, VoipAndroid.MP3_TYPE.MUSIC);
        }

    }

    private boolean isSound() {
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    void startPlayIncomingMusic() {
        // -2 means silent, -1 means the built-in ringtone
        if (Constant.INCOMING_RINGTONE != -2) {
            Utils.debug("CallService startPlayIncomingMusic >> playing ?  RingMode >> " + audioManager.getRingerMode());
            // Vibration is tried before the sound check, so in vibrate mode the phone buzzes with
            // no ringtone.
            performVibrator();
            if (isSound()) {
                // Waits on the audio_play device before stopping other MP3s and switching the
                // speaker off, then plays the ringtone and locks the device until
                // stopPlayIncommingMusic unlocks it.
                DeviceFactory.getDevice("audio_play").waitLock();
                voipAndroidManager.stopAllMp3Files();
                speakerHandler.changeSpeaker(false);
                voipAndroidManager.playMp3File(Constant.INCOMING_RINGTONE != -1 ? Constant.INCOMING_RINGTONE : R.raw.ringtone, true, true, false, VoipAndroid.MP3_TYPE.RINGTONE);
                DeviceFactory.getDevice("audio_play").lock();
            }
        }
    }

    void stopPlayIncommingMusic() {
        // Guarded by the same -2 check as startPlayIncomingMusic, so with the incoming ringtone
        // disabled nothing is cancelled, stopped or unlocked here.
        if (Constant.INCOMING_RINGTONE != -2) {
            vibrator.cancel();
            voipAndroidManager.stopAllMp3Files();
            DeviceFactory.getDevice("audio_play").unlock();
        }
    }

    private void performVibrator() {
        if (isViberate()) {
            Utils.debug("debug:performVibrator");
            // A repeat index of 0 loops the whole pattern from its start until
            // stopPlayIncommingMusic calls vibrator.cancel().
            vibrator.vibrate(pattern, 0);
        }
    }

    public boolean isViberate() {
        // Returns true for normal or vibrate ringer mode and false only in silent mode, so
        // vibration also happens when the ringtone would sound.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ||
                audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }
}
