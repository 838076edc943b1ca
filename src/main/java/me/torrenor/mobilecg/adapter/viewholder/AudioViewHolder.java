/*
 * Binds one voice-message row in a chat list: the duration label, a bubble width scaled to that
 * duration, the play animation, the unread dot, the send-status icons and the earpiece/loudspeaker
 * toggle. bind fills the row from a DuduMessage and queues a Tug download when no local file
 * exists. A click plays the file, or downloads it and plays it afterwards. The download listener
 * is keyed by the file URL without its query string, which is kept in audioUrl. That listener is
 * dropped on rebind and on detach and registered again on attach. audioUrl, downloadListener,
 * data, isMine and isPlaying are shared by bind, the click handler, the download callbacks and the
 * window attach hooks.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.AudioHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.SpeakerHandler;
import me.torrenor.mobilecg.handler.interfaces.IAudioHandler;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobilecg.listener.ChatListEventListener;
import me.torrenor.mobilecg.model.DuduMessageExtra;
import me.torrenor.mobilecg.tug.DownloadListener;
import me.torrenor.mobilecg.tug.Tug;
import me.torrenor.mobilecg.tug.TugDownloadListenerAdapter;
import me.torrenor.mobilecg.tug.TugTask;
import me.torrenor.mobilecg.util.AnimUtils;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IAnimUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;

public class AudioViewHolder extends AvatarViewHolder {

    /**
     * Row views looked up once in the constructor; switchHeadPhone only gets its click listener
     * when the layout contains it.
     */
    ImageView imgFail;
    TextView tvTimeInterval;
    TextView txtTime;
    ImageView ivAudioUnread;
    ProgressBar imgLoading;
    ImageView switchHeadPhone;
    RelativeLayout rlAudio;
    ImageView imgAudio;

    /**
     * Share of the screen width that a 60-second bubble reaches; see getAudioLineLengthByDuration.
     */
    private static final double MAX_AUDIO_TIMELINE_RATE = 0.65;
    /**
     * Durations above this many seconds are drawn at the 60-second width.
     */
    private static final int MAX_AUDIO_TIME = 60;

    IFile fileUtils;

    IFileHandler fileHandler;

    IAnimUtils animUtils;

    ISpeakerHandler speakerHandler;

    IAudioHandler audioHandler;

    IDBHandler dbHandler;


    /**
     * Copy of config.isLoudSpeaker(), read again from config each time before it is used.
     */
    private boolean isLoudSpeaker;
    /**
     * Last icon given to switchHeadPhone, so changeSwitchHeadPhoneImg calls setImageResource only
     * when the icon changes; 0 means none set yet.
     */
    private int resourceId = 0;
    private boolean isMine = false;
    /**
     * Set by setAudioView; while true, changeSendStatus leaves the send-status icons alone.
     */
    private boolean isPlaying = false;
    private DuduMessage data;
    private ChatListEventListener chatListEventListener;

    /**
     * File URL with any query string removed, used as the Tug listener key and compared with
     * task.getUrl() in the callbacks, so a holder rebound to another message ignores the old
     * download.
     */
    private String audioUrl;
    /**
     * Listener currently registered with Tug; the success and failure callbacks clear it only
     * while it is still this field's value.
     */
    private DownloadListener downloadListener;

    public AudioViewHolder(View itemView) {
        super(itemView);
        imgFail = (ImageView) itemView.findViewById(R.id.img_fail);
        tvTimeInterval = (TextView) itemView.findViewById(R.id.tv_time_interval);
        txtTime = (TextView) itemView.findViewById(R.id.txt_time);
        ivAudioUnread = (ImageView) itemView.findViewById(R.id.iv_audio_unread);
        imgLoading = (ProgressBar) itemView.findViewById(R.id.img_loading);
        switchHeadPhone = (ImageView) itemView.findViewById(R.id.iv_headphone_switcher);
        rlAudio = (RelativeLayout) itemView.findViewById(R.id.rl_audio);
        imgAudio = (ImageView) itemView.findViewById(R.id.img_audio);

        if (switchHeadPhone != null) {
            switchHeadPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnSwitchSpeaker();
                }
            });
        }
        // Helpers fetched once per holder from the context inherited from AvatarViewHolder.
        fileUtils = FileUtils.getInstance_(context);
        fileHandler = FileHandler.getInstance_(context);
        animUtils = AnimUtils.getInstance_(context);
        speakerHandler = SpeakerHandler.getInstance_(context);
        audioHandler = AudioHandler.getInstance_(context);
        dbHandler = DBHandler.getInstance_(context);
    }

    @SuppressLint("RtlHardcoded")
    public void bind(final DuduMessage data, final ChatListEventListener chatListEventListener) {
        // Status icons start hidden on every bind; only own messages turn them back on, through
        // changeSendStatus.
        if (imgFail != null) {
            imgFail.setVisibility(View.GONE);
        }
        if (imgLoading != null) {
            imgLoading.setVisibility(View.GONE);
        }

        Utils.debugFormat("CGTEST: AudioViewHolder - bind: data raw: %s viewholder: %s", data.getMsgRaw(), this);
        // Unregisters the listener left from the message this holder showed before, so that
        // download no longer reports to this row.
        if (!TextUtils.isEmpty(audioUrl)) {
            Utils.debugFormat("CGTEST: AudioViewHolder - bind audiourl: %s remove listener: %s", audioUrl, downloadListener);
            Tug.getInstance().removeListener(audioUrl, downloadListener);
            audioUrl = null;
            downloadListener = null;
        }

        super.bind(data);
        this.chatListEventListener = chatListEventListener;
        this.data = data;

        // For example "a/b.amr?x=1" becomes "a/b.amr"; a '?' at index 0 is left in place because
        // the test is > 0.
        audioUrl = data.getFileUrl();
        if (audioUrl.indexOf('?') > 0) {
            audioUrl = audioUrl.substring(0, audioUrl.indexOf('?'));
        }
        chatListAdapterUtils.setTimeText(txtTime, data);
        // A message counts as the user's own when its sender equals the uid held in config.
        isMine = data.getSender().equals(config.getUid());
        rlAudio.setBackgroundResource(getLayoutbackground(isMine));
        setImgAudioResource(isMine);

        // Plays at once when the local file exists; otherwise downloads with needPlay true, and
        // the success callback then plays it through playAudio.
        rlAudio.setOnClickListener(v -> {
            if (chatListEventListener == null) return;

            if (isAudioFileReady()) {
                Utils.debug("AudioViewHolder audio file is ready and will play");
                chatListEventListener.onVoiceClick(data, isMine);
                setAudioView(imgAudio, isMine, true, true, true);
            } else {
                Utils.debug("AudioViewHolder audio file is not ready and will download");
                downloadAudioFile(data, true);
            }
        });

        DuduMessageExtra extra = data.getExtra();
        // A message without extra data has no local file yet, so it is downloaded as well.
        if (extra == null || extra.getSrcFile() == null || !fileUtils.isFileExists(extra.getSrcFile())) {
            // needPlay false: this background fetch fills the local file but does not start
            // playback.
            downloadAudioFile(data, false);
        }

        int time_interval = 0;
        // Own messages take the duration from extra; a missing extra or 0 is shown as 1 second.
        if (isMine) {
            time_interval = extra != null ? extra.getTimeInternal() : 0;
            if (time_interval == 0) {
                time_interval = 1;
            }
        } else {
            // For received audio the duration travels inside the file URL as "={N}", for example
            // "...=&#123;12&#125;" gives 12 seconds. A missing, "0" or unparsable value is shown
            // as 1 second.
            String[] splits = data.getFileUrl().split("=\\{");
            String times = null;
            if (splits.length > 1)
                times = splits[1].replace("}", "");
            if (TextUtils.equals(times, "0") || Utils.isNull(times)) {
                time_interval = 1;
            } else {
                try {
                    // Anything after the closing brace makes parsing fail; "12}&x=1" becomes
                    // "12&x=1", throws, and is shown as 1.
                    time_interval = Integer.parseInt(times);
                } catch (Exception e) {
                    time_interval = 1;
                }
            }

            // The dot shows unless the unread status is exactly "read"; INVISIBLE keeps the dot's
            // space in the layout.
            if (Utils.isNull(extra) || Utils.isNull(extra.getUnreadStaus()) || !extra.getUnreadStaus().equals("read")) {
                ivAudioUnread.setVisibility(View.VISIBLE);
            } else {
                ivAudioUnread.setVisibility(View.INVISIBLE);
            }
        }

        // A duration of 12 is shown as 12".
        tvTimeInterval.setText(time_interval + "\"");

        if (extra != null) {
            // Bit 0x01 of the stored animation flags restores the playing animation and bit 0x02
            // shows the speaker switch; nothing changes when extra is null.
            boolean isStart = (extra.getAnimation() & 0x01) > 0;
            boolean needDisplaySpeaker = (extra.getAnimation() & 0x02) > 0;
            setAudioView(imgAudio, isMine, isStart, false, needDisplaySpeaker);
        }

        // The width is written into the existing layout params object of rlAudio.
        int audioWidth = getAudioLineLengthByDuration(time_interval);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlAudio.getLayoutParams();
        params.width = audioWidth;

        if (isMine) {
            changeSendStatus();
        }

        if (isMine) {
            // Own and received messages get different long-click handling; getPopMenuTitle returns
            // null here unless a subclass overrides it.
            chatListAdapterUtils.mediaLongClick(rlAudio, data, getPopMenuTitle(data));
        } else {
            chatListAdapterUtils.viewLongClick(rlAudio, data, getPopMenuTitle(data));
        }
    }

    /**
     * Chooses the mirrored bubble for right-to-left layouts and falls back to the left-to-right
     * bubbles if the direction check throws.
     */
    private int getLayoutbackground(boolean isMine) {
        int backgroundResId;
        try {
            boolean isRTL = Utils.getLayoutDirectionisRTL(avatarView);
            if (isRTL) {
                backgroundResId = isMine ? R.drawable.solrofen_selector_bg_chat_rtl_my : R.drawable.solrofen_selector_bg_chat_rtl_other;
            } else {
                backgroundResId = isMine ? R.drawable.solrofen_selector_bg_chat_my : R.drawable.solrofen_selector_bg_chat_other;
            }
        } catch (Exception e) {
            backgroundResId = isMine ? R.drawable.solrofen_selector_bg_chat_my : R.drawable.solrofen_selector_bg_chat_other;
        }
        return backgroundResId;
    }

    private void setImgAudioResource(boolean isMine) {
        boolean isRTL = Utils.getLayoutDirectionisRTL(imgAudio);
        // The icon faces right for own messages in a left-to-right layout and for received
        // messages in a right-to-left one.
        boolean isRight = (isMine && !isRTL) || (!isMine && isRTL);
        imgAudio.setImageResource(isRight ? R.drawable.solrofen_ic_action_audio_r_full : R.drawable.solrofen_ic_action_audio_full);
    }

    /**
     * A received message with status 4, which onDownloadFail sets, always counts as not ready, so
     * clicking it starts a new download instead of playing.
     */
    private boolean isAudioFileReady() {
        if (!isMine && data.getMsgStatus() == 4) return false;

        DuduMessageExtra extra = data.getExtra();
        return !(extra.getSrcFile() == null || !fileUtils.isFileExists(extra.getSrcFile()));
    }

    /**
     * Null here; subclasses may override it to title the long-click menu.
     */
    protected String getPopMenuTitle(DuduMessage message) {
        return null;
    }

    /**
     * Length is init for 1 second, grows linearly to 0.8 of max by 30 seconds, then to max by 60.
     * Example: screen 1000 px, init 200: max 650, first rate (520-200)/29 ≈ 11.03; 10 s gives
     * 200+9*11.03 → 299; 45 s gives 15*(130/30)+320+200 = 585; 60 s gives 650. A duration of 0 or
     * below gives init.
     */
    private int getAudioLineLengthByDuration(int duration) {
        if (duration > MAX_AUDIO_TIME) {
            duration = MAX_AUDIO_TIME;
        }
        Resources res = (context.getApplicationContext()).getResources();
        int init_lenth = res.getDimensionPixelSize(R.dimen.solrofen_chat_audio_w);
        int maxLength = (int) (config.getScreenWidth() * MAX_AUDIO_TIMELINE_RATE);
        int realLength = init_lenth;
        double firststagerate = (0.8 * maxLength - init_lenth) / 29d;
        if (duration > 1) {
            if (duration > 1 && duration <= 30) {
                realLength = (int) (realLength + (duration - 1) * firststagerate);
            } else {
                double secondsatagerate = (0.2 * maxLength) / 30;
                realLength = (int) ((duration - 30) * secondsatagerate + 29 * firststagerate + realLength);
            }
        }
        return realLength;
    }

    /**
     * 语音动画
     *
     * @param isMine  表示自己发的语音
     * @param isStart 表示是否播放语音
     */
    private void setAudioView(ImageView imgAudio, boolean isMine, boolean isStart, boolean doChangeSpeaker, boolean needDisplaySpeaker) {
        displaySwitchSpeakerButton(isStart, doChangeSpeaker, needDisplaySpeaker);

        boolean isRTL = Utils.getLayoutDirectionisRTL(imgAudio);
        isPlaying = isStart;

        if (isStart) {
            Drawable drawable = imgAudio.getDrawable();
            // The drawable playing using animation, need to stop animation before get drawables
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            imgAudio.setImageDrawable(null);

            int resId;
            // Same direction rule as setImgAudioResource, choosing the right-facing animation.
            if ((isMine && !isRTL) || (!isMine && isRTL)) {
                resId = R.drawable.solrofen_anim_chat_voice_r;
            } else {
                resId = R.drawable.solrofen_anim_chat_voice;
            }
            imgAudio.setImageResource(resId);

            AnimationDrawable animationDrawable = (AnimationDrawable) imgAudio.getDrawable();
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            // Stopping only acts when an animation is shown; it swaps back to the static icon with
            // the same direction rule.
            if (imgAudio.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) imgAudio.getDrawable();
                animationDrawable.stop();
                imgAudio.setImageDrawable(null);
                imgAudio.setImageResource((isMine && !isRTL) || (!isMine && isRTL) ? R.drawable.solrofen_ic_action_audio_r_full : R.drawable.solrofen_ic_action_audio_full);
            }
        }
    }

    /**
     * Loudspeaker or headphone icon, with the blue variant for own messages.
     */
    private void changeSwitchHeadPhoneImg(boolean doChangeSpeaker) {
        isLoudSpeaker = config.isLoudSpeaker();

        int targetResource;
        if (isLoudSpeaker) {
            targetResource = isMine ? R.drawable.solrofen_loudspeaker_blue : R.drawable.solrofen_loudspeaker;
        } else {
            targetResource = isMine ? R.drawable.solrofen_headphone_blue : R.drawable.solrofen_headphone;
        }

        if (resourceId != targetResource) {
            Utils.debug("AudioViewHolder changeSwitchHeadPhoneImg resourceId " + resourceId + " targetResource " + targetResource);
            switchHeadPhone.setImageResource(targetResource);
            resourceId = targetResource;
        }
    }

    /**
     * Maps status -1, 1 and 4 onto the fail and loading icons, and 4 also makes imgFail resend on
     * click; any other status, such as 5 set before a download, leaves the icons hidden as bind
     * left them.
     */
    private void changeSendStatus() {
        if (!isPlaying) {
            switch (data.getMsgStatus()) {
                case -1:
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, -1);
                    break;
                case 1:
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, 1);
                    break;
                case 4:
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, 4);
                    chatListAdapterUtils.clickToReSend(imgFail, data);
                    break;
            }
        }
    }

    /**
     * @param isPlaying 是否正在播放音频 播放时，隐藏发送状态，显示耳机按钮
     */
    private void displaySwitchSpeakerButton(boolean isPlaying, boolean doChangeSpeaker, boolean needDisplaySpeaker) {
        if (speakerHandler.isEarphoneOn()) {
            if (isPlaying && isMine) {
                imgFail.setVisibility(View.GONE);
                imgLoading.setVisibility(View.GONE);
            }

            switchHeadPhone.setVisibility(View.GONE);
        } else {
            if (isMine) {
                if (isPlaying) {
                    imgFail.setVisibility(View.GONE);
                    imgLoading.setVisibility(View.GONE);
                } else {
                    changeSendStatus();
                }
            }

            isLoudSpeaker = config.isLoudSpeaker();
            changeSwitchHeadPhoneImg(doChangeSpeaker);
            animUtils.showEarImage(switchHeadPhone, isPlaying, needDisplaySpeaker);
        }
    }

    /**
     * 听筒和扬声器按钮
     */
    void btnSwitchSpeaker() {
        if (Utils.isFastDoubleClick()) return;
        if (CallService.getInstance().isVideoFloat()) {
            return;
        }

        isLoudSpeaker = !config.isLoudSpeaker();
        config.setIsLoudSpeaker(isLoudSpeaker);
        speakerHandler.changeSpeaker(!isLoudSpeaker);
        changeSwitchHeadPhoneImg(true);
        animUtils.showEarImage(switchHeadPhone, true, true);
    }

    /**
     * Returns null when the layout has no switcher view.
     */
    public View getHeadPhoneSwitch() {
        return switchHeadPhone;
    }

    /**
     * Makes sure extra holds a local target path before queueing, so isAudioFileReady and the
     * success callback have a path to check and update.
     */
    private void downloadAudioFile(final DuduMessage messageData, final boolean needPlay) {
        DuduMessageExtra extra = messageData.getExtra();
        if (extra == null) {
            extra = new DuduMessageExtra();
        }
        if (extra.getSrcFile() == null || !fileUtils.isFileExists(extra.getSrcFile())) {
            String filePath = fileHandler.getLocalAudioFilePath(messageData.getFileUrl());
            Utils.debugFormat("CGTEST: [before download] msgUUID: %s ,filePath: %s", messageData.getMsgUUID(), filePath);
            extra.setSrcFile(filePath);
            messageData.setExtra(extra);
        }
        // Status 5 is set on the in-memory message only; the database is written just by the
        // success and failure callbacks.
        messageData.setMsgStatus(5);

        String filePath = fileHandler.getLocalAudioFilePath(messageData.getFileUrl());

        audioUrl = messageData.getFileUrl();
        if (audioUrl.indexOf('?') > 0) {
            audioUrl = audioUrl.substring(0, audioUrl.indexOf('?'));
        }
        // Drops any earlier listener before replacing it, so each holder keeps at most one
        // registered listener.
        Tug.getInstance().removeListener(audioUrl, downloadListener);
        downloadListener = new TugDownloadListenerAdapter() {
            @Override
            public void onDownloadSuccess(TugTask task) {
                if (downloadListener == this) {
                    downloadListener = null;
                }

                // Ignores completions for a URL this holder no longer shows.
                if (TextUtils.equals(audioUrl, task.getUrl())) {
                    DuduMessageExtra extra = messageData.getExtra();
                    if (extra == null) {
                        extra = new DuduMessageExtra();
                    }
                    // Stores the path Tug actually wrote, marks the message 1, saves it, and plays
                    // only when the download came from a click.
                    extra.setSrcFile(task.getLocalPath());
                    messageData.setExtra(extra);
                    messageData.setMsgStatus(1);
                    dbHandler.updateDuduMessage(messageData);

                    if (needPlay) {
                        playAudio();
                    }
                }
            }

            @Override
            public void onDownloadFail(TugTask task) {
                if (downloadListener == this) {
                    downloadListener = null;
                }

                // Only received messages are marked 4 and saved, which makes the next click
                // download again.
                if (TextUtils.equals(audioUrl, task.getUrl()) && !isMine) {
                    messageData.setMsgStatus(4);
                    dbHandler.updateDuduMessage(messageData);
                }
            }

            @Override
            public void onDownloadProgress(TugTask task) {
                // Progress marks the message -1 in memory without saving it.
                if (TextUtils.equals(audioUrl, task.getUrl())) {
                    messageData.setMsgStatus(-1);
                }
            }
        };

        Tug.getInstance().addTask(audioUrl, 3, filePath, downloadListener);
    }

    /**
     * Runs playAudio_ through UiThreadExecutor so the view changes happen on the UI thread.
     */
    void playAudio() {
        UiThreadExecutor.runTask(this::playAudio_);
    }

    /**
     * Does nothing when bind was given no event listener.
     */
    void playAudio_() {
        if (chatListEventListener != null) {
            chatListEventListener.onVoiceClick(data, isMine);
            setAudioView(imgAudio, isMine, true, true, true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (!TextUtils.isEmpty(audioUrl)) {
            Utils.debugFormat("CGTEST: onDetachedFromWindow - audioUrl: %s downloadListener: %s viewholder: %s", audioUrl, downloadListener, this);
            Tug.getInstance().removeListener(audioUrl, downloadListener);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Re-queues only while a listener is still pending; the callbacks null it after success or
        // failure, so finished downloads are not started again.
        if (!TextUtils.isEmpty(audioUrl) && data != null && downloadListener != null) {
            String filePath = fileHandler.getLocalAudioFilePath(data.getFileUrl());
            Utils.debugFormat("CGTEST: onAttachedToWindow audioUrl: %s filePath: %s data raw: %s downloadListener: %s viewholder: %s", audioUrl, filePath, data.getMsgRaw(), downloadListener, this);
            Tug.getInstance().addTask(audioUrl, 3, filePath, downloadListener);
        }
    }
}
