/*
 * Plays one voice message at a time through the shared audio player. It marks incoming messages as
 * read and relays start, stop and progress events to one callback supplied by the caller.
 * startPlayAudio stores the message's UUID and id in a map, marks the message read, then plays its
 * local source file if one exists; otherwise the callback gets playStopped at once. Player events
 * come back through anonymous callbacks, which send a local "is_playing" broadcast, reset the
 * message's stored progress to zero and update the isPlaying flag. getInstance_ builds one object
 * for the whole application and wires its collaborators before it is first used.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.listener.OnAudioPlayCallback;
import me.torrenor.mobilecg.listener.PlayProgressCallback;
import me.torrenor.mobilecg.model.DuduMessageExtra;
import me.torrenor.mobilecg.util.interfaces.IAudioMessagePlayUtils;
import me.torrenor.mobilecg.util.interfaces.IAudioUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;

public class AudioMessagePlayUtils implements IAudioMessagePlayUtils {

    /**
     * The single shared instance. newInstance_ is synchronized so that concurrent first calls
     * create only one, while getInstance_ reads the field without locking.
     */
    private static AudioMessagePlayUtils instance_;

    Context context;

    IDBHandler dbHandler;
    IConfig config;

    IFile fileUtils;

    IFileHandler fileHandler;

    IAudioUtils audioUtils;

    private DuduMessage playingMessage = null;
    /**
     * Set true when play is requested and cleared by stopPlay or by the player's stop event. While
     * it is false, reported progress is forced to zero.
     */
    private Boolean isPlaying = false;

    /**
     * Held only while progress is delivered to the callback.
     */
    private final Object lockPlay = new Object();

    /**
     * Maps message UUID to message id for messages started since the last stopPlay. isEmpty
     * reports whether any remain.
     */
    private Map<String, Long> audioMessages = new HashMap<>();

    private OnAudioPlayCallback callback;

    /**
     * Keeps only the application context, so the long-lived singleton does not hold on to an
     * activity.
     */
    private AudioMessagePlayUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AudioMessagePlayUtils getInstance_(Context context) {
        return instance_ == null ? newInstance_(context) : instance_;
    }

    public static synchronized AudioMessagePlayUtils newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AudioMessagePlayUtils(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    /**
     * Fetches the database handler, then the config, file and audio singletons. All of them must
     * be set before any play or read-marking call.
     */
    private void init_() {
        dbHandler = DBHandler.getInstance_(context);
        init();
    }

    void init() {
        config = ConfigHandler.getInstance_(context);
        fileUtils = FileUtils.getInstance_(context);
        fileHandler = FileHandler.getInstance_(context);
        audioUtils = AudioUtils.getInstance_(context);
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void removeAudioMessage(DuduMessage data) {
        audioMessages.remove(data.getMsgUUID());
    }

    @Override
    public boolean isEmpty() {
        return audioMessages.isEmpty();
    }


    @Override
    public void startPlayAudio(DuduMessage message, OnAudioPlayCallback callback) {
        // Stopping first also clears the map, so after a switch the map holds only the new
        // message.
        if (isPlaying) {
            stopPlay();
        }
        isPlaying = true;
        // Replacing the callback here means events from the previous clip's player callbacks now
        // also reach this new caller.
        this.callback = callback;
        audioMessages.put(message.getMsgUUID(), message.getMsgId());
        setAudioRead(message);
        playAudioMessage(message);
    }

    private void playAudioMessage(DuduMessage message) {
        DuduMessageExtra extra = message.getExtra();
        if (extra == null) {
            extra = new DuduMessageExtra();
        }

        // Only an existing local source file is played. A null or missing path ends at once with
        // playStopped and never reaches the player.
        if (extra.getSrcFile() != null && fileUtils.isFileExists(extra.getSrcFile())) {
            // file already exist
            playAudioFile(message, extra.getSrcFile());
        } else {
            Utils.debug("AudioMessagePlayUtils playAudioMessage file is not exist");
            if (callback != null) {
                callback.playStopped(message);
            }
        }
    }

    private void playAudioFile(DuduMessage data, String filePath) {
        // Remembered for isSame, restart and stopPlayingDeletedAudio, and kept after playback
        // stops.
        playingMessage = data;
        audioUtils.play(filePath, data.getPid(), new AudioUtils.PlayStatusCallBack() {
            @Override
            public void playStopped() {
                // On stop, the broadcast carries false and the message's progress is reset to 0,
                // so it shows as not played.
                sendBroadcastPlayVoice(false);
                Utils.debug("PlayUI stoped");
                changeProgress(data, 0.0f);
                isPlaying = false;
                if (callback != null) {
                    callback.playStopped(data);
                }
            }

            @Override
            public void playStarted() {
                sendBroadcastPlayVoice(true);
                isPlaying = true;

                changeProgress(data, 0.0f);
                if (callback != null) {
                    callback.playStarted(data);
                }
            }
        });

        audioUtils.setPlayProgressCallback(new PlayProgressCallback() {
            @Override
            public void onProgress(final double progress, int msgPid) {
                if (callback != null) {
                    synchronized (lockPlay) {
                        // After a stop, progress is reported as 0: a late report of 0.4 reaches
                        // the callback as 0.0, so the UI resets instead of freezing partway.
                        callback.onProgress(data, isPlaying ? progress : 0.0f);
                    }
                }
                // A report of 1.0 means the clip finished, so the player is stopped and the map
                // cleared.
                if (progress >= 1.0) {
                    stopPlay();
                }

            }
        });

    }

    private void sendBroadcastPlayVoice(boolean isPlay){
        // Sent through LocalBroadcastManager, so only receivers inside this app get it.
        Intent playVoiceIntent = new Intent("me.torrenor.open_voice_play");
        playVoiceIntent.putExtra("is_playing", isPlay);
        LocalBroadcastManager.getInstance(context).sendBroadcast(playVoiceIntent);
    }


    @Override
    public void stopPlay() {
        // The flag and the map are cleared before the player is asked to stop, and no follow-up
        // callback is passed to it.
        if (isPlaying) {
            isPlaying = false;
        }
        audioMessages.clear();
        audioUtils.stopPlay(null);
    }

    @Override
    public void stopPlayingDeletedAudio(String msgId) {
        // Stops only when the deleted UUID matches the playing message. The callback is dropped
        // first, so no stop event is delivered for a message that no longer exists.
        if (null != msgId && playingMessage != null && isPlaying()) {
            if (msgId.equals(playingMessage.getMsgUUID())) {
                callback = null;
                stopPlay();
            }
        }
    }

    /**
     * if the audio message is unRead ,update to Read
     *
     * @param message
     */
    void setAudioRead(DuduMessage message) {
        if (null != message) {
            String sender = message.getSender();
            // only messages from others get marked as read
            if (!sender.equals(config.getUid())) {
                DuduMessageExtra extra = message.getExtra();
                if (extra == null) {
                    extra = new DuduMessageExtra();
                }
                // Only a change is written: the database update and updateUi run once per message,
                // when its status first becomes read.
                if (!"read".equals(extra.getUnreadStaus())) {
                    extra.setUnreadStaus("read");
                    message.setExtra(extra);
                    dbHandler.updateDuduMessage(message);
                    if (callback != null) {
                        callback.updateUi(message);
                    }
                }
            }

        }
    }

    /**
     * Writes the progress into the message's extra, creating an extra if there is none. The
     * message is changed in place and returned.
     */
    private DuduMessage changeProgress(DuduMessage data, double progress) {
        DuduMessageExtra extra = data.getExtra();
        if (extra == null) {
            extra = new DuduMessageExtra();
        }
        extra.setProgress(progress);
        data.setExtra(extra);
        return data;
    }

    @Override
    public boolean isSame(DuduMessage message) {
        // Messages are matched by pid, not by UUID.
        return null != message && null != playingMessage && message.getPid() == playingMessage.getPid();
    }

    @Override
    public void restart() {
        // Replays the last started message from its source file without marking it read again or
        // adding it to the map.
        if (playingMessage != null) {
            playAudioMessage(playingMessage);
        }
    }

    @Override
    public DuduMessage getPlayingMessage() {
        return playingMessage;
    }
}
