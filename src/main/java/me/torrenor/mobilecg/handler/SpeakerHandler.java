/*
 * Routes speaker changes through the event bus. changeSpeaker(boolean) posts a SpeakerCommand
 * through EventSender, and the subscribed changeSpeaker(SpeakerCommand) executes it. The one
 * shared instance also reports wired-headset state from AudioManager. Creating the instance
 * fetches the AudioManager and registers it with the event sender, so the subscriber is live from
 * then on.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.media.AudioManager;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.command.SpeakerCommand;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.ISpeakerHandler;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeakerHandler implements ISpeakerHandler {
    Context context;

    /* package */ IEventSender eventSender;

    private SpeakerHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    private static SpeakerHandler instance_;

    public static SpeakerHandler getInstance_(Context context) {
        return instance_ == null ?
                newInstance_(context.getApplicationContext()):instance_;
    }

    public static synchronized SpeakerHandler newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SpeakerHandler(
                    context.getApplicationContext());
            // init_ runs only when the instance is first created, so registration happens here
            // just once.
            instance_.init_();
        }
        return instance_;
    }

    AudioManager audioManager;

    private void init_() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        afterInject();
    }

    /* package */ void afterInject(){
        eventSender = EventSender.getInstance_();
        eventSender.register(this);

    }

    @Override
    public void changeSpeaker(boolean pickup) {
        // The command is taken from SpeakerCommand.getInstance_ with the application's context and
        // carries the pickup flag.
        eventSender.sendSpeaker(SpeakerCommand.getInstance_(MainApp.getInstance()).setIsPickup(pickup));
    }

    /**
     * With ThreadMode.BACKGROUND, EventBus runs this on a background thread when the event was
     * posted from the main thread, and on the posting thread otherwise.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void changeSpeaker(SpeakerCommand sc){
        sc.execute();
    }

    @Override
    public boolean isEarphoneOn() {
        return audioManager.isWiredHeadsetOn();
    }



}
