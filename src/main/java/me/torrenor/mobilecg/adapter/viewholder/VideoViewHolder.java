/*
 * Shows a chat message that carries a short video, and plays its audio when the user taps it. bind
 * parses the message's raw JSON into VideoMessageData. It then looks for a local video file, first
 * the stored path and then a path derived from the video URL. If the file exists it hands it to
 * ShortVideoView for autoplay; if not, it starts a Wi-Fi-only download. A tap calls doPlayAudio,
 * which either plays the audio through videoMessagePlayUtils or downloads the file first and plays
 * it once the download finishes. The fields videoUrl, downloadListener, playDownloadListener,
 * videoFileName and data link bind, the download callbacks and onAttachedToWindow, which registers
 * a pending download again when the row is attached to the window.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.palmwin.proxy.JsonProxy;

import java.io.File;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.ShortVideoView;
import me.torrenor.mobilecg.adapter.BaseChatListAdapter;
import me.torrenor.mobilecg.adapter.OnVideoPlayCallbackAdapter;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.AudioHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.SpeakerHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IAudioHandler;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobilecg.handler.interfaces.IVideoMessagePlayUtils;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.listener.ChatListEventListener;
import me.torrenor.mobilecg.listener.VideoPlayCallback;
import me.torrenor.mobilecg.model.VideoMessageData;
import me.torrenor.mobilecg.model.VideoMessageExtra;
import me.torrenor.mobilecg.tug.DownloadListener;
import me.torrenor.mobilecg.tug.Tug;
import me.torrenor.mobilecg.tug.TugDownloadListenerAdapter;
import me.torrenor.mobilecg.tug.TugTask;
import me.torrenor.mobilecg.util.AnimUtils;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.VideoMessagePlayUtils;
import me.torrenor.mobilecg.util.interfaces.IAnimUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.INetwork;
import me.torrenor.voip.VoipAndroid;

/**
 * Row holder for video messages. bind depends on AvatarViewHolder.bind having run first, because
 * it reads config, context and chatListAdapterUtils from there.
 */
public class VideoViewHolder extends AvatarViewHolder {

    /**
     * Parsed again from getMsgRaw() on every bind; when parsing returns null, bind stops before
     * assigning data or wiring any playback.
     */
    protected VideoMessageData videoData;

    /**
     * Local copy of config.isLoudSpeaker(), refreshed by setSpeakerSwitcher and btnSwitchSpeaker;
     * speakerHandler.changeSpeaker always receives the negation of this flag.
     */
    private boolean isLoudSpeaker = true; // 默认是免提
    /**
     * Taken from extra.isBurned(); when true, autoPlay never starts playback and the icons and
     * backgrounds switch to the burn variants.
     */
    protected boolean isBurned = false; // 是否是阅后即焚消息
    /**
     * Chooses the layout. When true, rlVoicePlay is the tap target and shows the duration and the
     * play animation. When false, the tap goes to glViewVideo and no play icon is drawn.
     */
    private boolean isFrontCamera = true;


    ShortVideoView glViewVideo;
    RelativeLayout rlVoicePlay;
    RelativeLayout relativeVideoItem;
    TextView txtTime;
    TextView txtDuring;//录播视频特有，用来显示秒数的
    TextView txtFlagForward;
    ImageView imgFail;
    ProgressBar imgLoading;
    View imgUnread; // 语音未读
    ImageView viewPlay; // 播放按钮
    ImageView switchHeadPhone; // 听筒扬声器切换
    protected boolean isMine = false;

    /**
     * 记录当前view正在播放的声音
     */
    private String videoFileName = null;
    /**
     * Caches the last icon set on switchHeadPhone so setSpeakerSwitcher calls setImageResource
     * only when the icon changes; the start value 0 forces the first call through, because
     * generated resource ids are nonzero.
     */
    private int resourceId = 0;

    // IOC
    IAnimUtils animUtils;
    IVoipAndroidManager voipAndroidManager;
    INetwork networkUtils;
    IFile fileUtils;
    IFileHandler fileHandler;
    IImageUtils imageUtils;
    ISpeakerHandler speakerHandler;
    /**
     * Assigned only after videoData parses, so the download listeners capture the message that was
     * current when they were created.
     */
    protected DuduMessage data;
    IAudioHandler audioHandler;
    IDBHandler dbHandler;
    IVideoMessagePlayUtils videoMessagePlayUtils;

    /**
     * The singletons are fetched from the item's context before the views are looked up, so the
     * speaker-switch listener installed in init_ can use them when tapped.
     */
    public VideoViewHolder(View itemView) {
        super(itemView);
        setIsRecyclable(true);

        initialize(itemView.getContext());
        init_(itemView);
    }

    /**
     * Looks up every child view once; only switchHeadPhone is optional here, since the click
     * listener is attached only when the layout contains it.
     */
    private void init_(View view) {
        this.switchHeadPhone = ((ImageView) view.findViewById(R.id.iv_headphone_switcher));
        this.viewPlay = ((ImageView) view.findViewById(R.id.view_play));
        this.txtTime = ((TextView) view.findViewById(R.id.txt_time));
        this.rlVoicePlay = ((RelativeLayout) view.findViewById(R.id.rl_voice_play));
        this.txtFlagForward = ((TextView) view.findViewById(R.id.txt_flag_forward));
        this.imgFail = ((ImageView) view.findViewById(R.id.img_fail));
        this.txtDuring = ((TextView) view.findViewById(R.id.txt_during));
        this.glViewVideo = ((ShortVideoView) view.findViewById(R.id.glview_video));
        this.imgLoading = ((ProgressBar) view.findViewById(R.id.img_loading));
        this.imgUnread = view.findViewById(R.id.img_unread);
        this.relativeVideoItem = ((RelativeLayout) view.findViewById(R.id.relative_video_item));

        if (switchHeadPhone != null) {
            switchHeadPhone.setOnClickListener((View view1) -> {
                btnSwitchSpeaker();
            });

        }
    }

    /**
     * Gets each helper through its getInstance_/getInstance factory with the item's context.
     */
    private void initialize(Context context) {
        voipAndroidManager = VoipAndroidManager.getInstance_(context);
        networkUtils = NetworkUtils.getInstance(context);
        fileUtils = FileUtils.getInstance_(context);
        fileHandler = FileHandler.getInstance_(context);
        imageUtils = ImageUtils.getInstance_(context);
        animUtils = AnimUtils.getInstance_(context);
        speakerHandler = SpeakerHandler.getInstance_(context);
        audioHandler = AudioHandler.getInstance_(context);
        dbHandler = DBHandler.getInstance_(context);
        videoMessagePlayUtils = VideoMessagePlayUtils.getInstance_(context);
    }

    /**
     * Detaches glViewVideo from whatever clip or message it was showing, which matters when a
     * recycled row is rebound. The view is reset only if the file name or the message UUID differs
     * from the new one. In that case videoFileName takes the new name; a view without audio is
     * stopped, and one with audio is reset without stopping. Example: same file but a different
     * UUID keeps the file name and clears only the UUID. Callers then set both on the view again.
     */
    private void stopOldvideoAndSetVideoFileName(String newVideoFileName) {
        if (!TextUtils.equals(newVideoFileName, glViewVideo.getFileName())
                || !TextUtils.equals(data.getMsgUUID(), glViewVideo.getMsgUUID())) {
            videoFileName = newVideoFileName;

            if (!glViewVideo.isWithAudio()) {
                glViewVideo.stopPlaying();
            } else {
                glViewVideo.resetShortVideoViewWithoutStopPlaying();
            }

            if (!TextUtils.equals(newVideoFileName, glViewVideo.getFileName())) {
                glViewVideo.setFileName(null);
            }
            glViewVideo.setMsgUUID(null);
        }
    }

    /**
     * Reuses an ongoing playback instead of restarting it. If the global player callback is a
     * VideoMsgCallback for the same file and the same UUID, this view adopts it and marks itself
     * as playing with audio. Otherwise it starts the video, except for burned messages, which
     * never start here.
     */
    private void autoPlay(boolean isBurned, String newViedeoFileName) {
        VoipAndroid.VideoMsgPlayerCallback callback = voipAndroidManager
                .getVideoMsgPlayerCallback();
        boolean needStartPlay = true;
        if (callback != null && callback instanceof ShortVideoView.VideoMsgCallback) {
            ShortVideoView.VideoMsgCallback videoMsgCallback = (ShortVideoView.VideoMsgCallback) callback;
            //检查是否UUID是否相同，地址是否相同
            if (TextUtils.equals(newViedeoFileName, videoMsgCallback.getVideoFilename())
                    && TextUtils.equals(data.getMsgUUID(), videoMsgCallback.getMsgUUID())) {
                glViewVideo.setVideoMsgPlayerCallback(videoMsgCallback);
                glViewVideo.setWithAudio(true);
                glViewVideo.setIsVideoPlaying(true);
                videoMsgCallback.setHide(false);
                needStartPlay = false;
            }
        }

        if (needStartPlay) {
            if (!isBurned) {
                glViewVideo.startPlayingVideoMessage(newViedeoFileName);
            }
        }
    }

    /**
     * Rebuilds the whole row for a message: it resets the indicators, resolves or downloads the
     * video, sets the duration and the read or send status, installs the end-of-play callback and
     * the tap handler, and restores the play animation. It returns early, before any listener is
     * set, when the JSON or its extra is missing.
     */
    public void bind(final DuduMessage data, final BaseChatListAdapter chatListAdapter, final ChatListEventListener chatListEventListener) {
        if (imgFail != null) {
            imgFail.setVisibility(View.GONE);
        }
        if (imgLoading != null) {
            imgLoading.setVisibility(View.GONE);
        }

        // Drops the listeners kept for the previous message so onAttachedToWindow will not
        // register that message's download again; those old listeners still fire, but their "==
        // this" checks then fail and they leave the new fields alone.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoUrl = null;
            downloadListener = null;
            playDownloadListener = null;
        }

        super.bind(data);
        // Requires getSender() to be non-null, since equals is called on it directly.
        isMine = data.getSender().equals(config.getUid());

        // Set back to true on every bind; the end callback turns it off only for a burned message
        // that has finished playing.
        glViewVideo.setAcceptDecodeImage(true);

        glViewVideo.setSendByMe(isMine);
        chatListAdapterUtils.setTimeText(txtTime, data);

        // Incoming rows always show the success state; outgoing rows get their indicators from
        // changeSendStatus further down.
        if (!isMine) {
            chatListAdapterUtils.showSuccessUI(imgFail, imgLoading);
        }
        videoData = JsonProxy.fromJson(data.getMsgRaw(), VideoMessageData.class);

        if (videoData == null) {
            return;
        }

        this.data = data;

        final String snapUrl = videoData.getSnapUrl();
        videoUrl = videoData.getVideoUrl();

        String localVideo = videoData.getLocalVideo();

        final VideoMessageExtra extra = videoData.getExtra();

        if (extra == null) {
            return;
        }
        glViewVideo.setIsJumpVideo(extra.getType() == 1);
        isFrontCamera = extra.isFront();
        // The back flag is the inverse of the front-camera flag from the message extra.
        glViewVideo.setBack(!isFrontCamera);
        isBurned = extra.isBurned();
        setVoicePlayView();
        // Clears the old bitmap before setting the new URL so a recycled row does not briefly show
        // the previous message's thumbnail.
        glViewVideo.setThumbImage(null);
        glViewVideo.setThumbImageUrl(snapUrl);
        glViewVideo.setTexture2(isBurned);

        //localpath为空或者文件不存在 按普通方法更新视频路径
        if (TextUtils.isEmpty(localVideo) || !fileUtils.isFileExists(localVideo)) {
            localVideo = this.fileHandler.getLocalVideoFilePath(videoUrl);
        }
        Utils.debugFormat("VideoMessageBind id:%s localVideo: %s", data.getMsgUUID(), localVideo);
        if (!TextUtils.isEmpty(localVideo) && new File(localVideo).exists()) {
            stopOldvideoAndSetVideoFileName(localVideo);
            glViewVideo.setFileName(localVideo);
            glViewVideo.setMsgUUID(data.getMsgUUID());

            autoPlay(isBurned, videoFileName);
        } else {
            // With no local file, a download starts only on Wi-Fi; otherwise nothing loads until
            // the user taps, when doPlayAudio downloads it. stopOldvideoAndSetVideoFileName still
            // runs so the row stops showing the previous clip.
            if (!TextUtils.isEmpty(videoUrl)) {
                String localVideoFilePath = fileHandler.getLocalVideoFilePath(videoUrl);
                stopOldvideoAndSetVideoFileName(localVideoFilePath);

                if (networkUtils.isWifiAvailable()) {
                    Utils.debugFormat("ShortVideo: >> download video begin %s", videoUrl);
                    // Captures the message now so the database update targets it even if the
                    // holder is rebound before the download finishes. Playback happens only if
                    // videoUrl still equals the task's URL, that is, if the row still shows the
                    // same video.
                    downloadListener = new TugDownloadListenerAdapter() {
                        DuduMessage message = VideoViewHolder.this.data;

                        @Override
                        public void onDownloadSuccess(TugTask task) {
                            setMessageVideoFile(message, task.getLocalPath());

                            if (downloadListener == this) {
                                downloadListener = null;
                            }

                            //地址仍然一致时才播放
                            if (TextUtils.equals(videoUrl, task.getUrl())) {

                                stopOldvideoAndSetVideoFileName(task.getLocalPath());
                                glViewVideo.setFileName(task.getLocalPath());
                                glViewVideo.setMsgUUID(VideoViewHolder.this.data.getMsgUUID());

                                autoPlay(isBurned, videoFileName);
                            }
                        }

                        @Override
                        public void onDownloadFail(TugTask task) {
                            if (downloadListener == this) {
                                downloadListener = null;
                            }
                            Utils.debug("##### ShortVideo: >> download video failed ");
                        }
                    };
                    // Downloads to the same derived path that the existence check above uses, so
                    // the next bind finds the file.
                    Tug.getInstance().addTask(videoUrl, 2, localVideoFilePath,
                            downloadListener);
                }
            }
        }

        final long duration = extra.getDuration();
        extra.getCostume();
        // A read status of 0 shows the unread dot on incoming rows; changeVideoMessageReadStatus
        // writes 1 after playback.
        final int readStatus = extra.getReadStatus();

        if (isFrontCamera) {
            // Example: a duration of 7 shows as 7" on the voice bubble.
            txtDuring.setText(duration + "\"");
        }

        if (isMine) {
            changeSendStatus();
        } else {
            if (imgUnread != null) {
                imgUnread.setVisibility(readStatus == 0 ? View.VISIBLE : View.GONE);
            }
        }

        // Snapshots taken at bind time. The end callback compares the finished file with both the
        // snapshot and the current videoFileName, so it freezes decoding only if the row still
        // shows the same file.
        final boolean isVideoBurned = isBurned;
        final String tmpVideoFileName = videoFileName;

        // Runs when playback of a file ends. It ends the audio state, updates the playing status
        // in videoMessagePlayUtils, and for burned messages with status 1, 2, 3 or -2 stops
        // accepting decoded images. It resets the icon only when the finished file is this row's
        // current file. fileName must be non-null because equals is called on it.
        glViewVideo.setCallback(new OnVideoPlayCallbackAdapter() {
            @Override
            public void end(String fileName) {
                Utils.debugFormat("ShortVideo audioPlay over fileName %s, videoFileName %s", fileName, videoFileName);
                if (videoMessagePlayUtils.isAudioPlaying()) {
                    Utils.debugFormat("ShortVideo recover live speaker");
                    CallService.getInstance().voiceMessagePlayOver();
                }

                videoMessagePlayUtils.audioPlayEnd();
                videoMessagePlayUtils.changePlayingStatus(glViewVideo.getFileName(), data.getMsgUUID());

                if (isVideoBurned) {
                    if (data.getMsgStatus() == 1
                            || data.getMsgStatus() == 3
                            || data.getMsgStatus() == 2
                            || data.getMsgStatus() == -2
                            ) {

                        if (fileName.equals(tmpVideoFileName)) {
                            if (TextUtils.equals(tmpVideoFileName, videoFileName)) {
                                glViewVideo.setAcceptDecodeImage(false);
                            }
                        }
                    }
                }
                if (fileName.equals(videoFileName)) {
                    setPlayVoiceAnim(isMine, false, isBurned, false);
                } else {
                    Utils.debug("ShortVideo audioPlay over file is not match");
                }
            }
        });

        if (isFrontCamera) {
            // Each tap target shares the "video.play.click" debounce key, so a fast double tap
            // starts playback only once.
            rlVoicePlay.setOnClickListener(v -> {
                if (Utils.isFastDoubleClick("video.play.click")) {
                    return;
                }
                doPlayAudio(data, chatListAdapter, chatListEventListener, videoData, extra);
            });
        } else {
            this.glViewVideo.setOnClickListener(v -> {
                if (Utils.isFastDoubleClick("video.play.click")) {
                    return;
                }
                doPlayAudio(data, chatListAdapter, chatListEventListener, videoData, extra);
            });
        }

        // Restores the animation state after a rebind without animating and without touching the
        // speaker; the five-argument overload runs on the caller's thread.
        if (videoMessagePlayUtils.isAudioPlaying(data.getMsgUUID())) {
            // 显示播放动画
            setPlayVoiceAnim(isMine, true, isBurned, false, false);
        } else {
            // 关闭播放动画
            setPlayVoiceAnim(isMine, false, isBurned, false, false);
        }
    }

    /**
     * Posts doPlayAudio to the UI thread; the download-success callback uses this to start
     * playback after the file arrives.
     */
    void doPlayAudioInUI(DuduMessage data, BaseChatListAdapter chatListAdapter, ChatListEventListener chatListEventListener, VideoMessageData videoData, VideoMessageExtra extra) {
        UiThreadExecutor.runTask(() -> {
            doPlayAudioInUI_(data, chatListAdapter, chatListEventListener, videoData, extra);
        });
    }

    void doPlayAudioInUI_(DuduMessage data, BaseChatListAdapter chatListAdapter, ChatListEventListener chatListEventListener, VideoMessageData videoData, VideoMessageExtra extra) {
        doPlayAudio(data, chatListAdapter, chatListEventListener, videoData, extra);
    }

    /**
     * 播放视频消息中的音频
     */
    void doPlayAudio(final DuduMessage data,
                     final BaseChatListAdapter chatListAdapter,
                     final ChatListEventListener chatListEventListener,
                     final VideoMessageData videoData,
                     final VideoMessageExtra extra) {
        Utils.debug("videoMsgDecodedImage doPlayAudio " + data.getMsgUUID());
        // Does nothing without an event listener. With an existing file it plays the audio; with
        // only a URL it downloads first; with neither, nothing happens.
        if (chatListEventListener != null) {
            if (glViewVideo.getFileName() != null && this.fileUtils.isFileExists(glViewVideo.getFileName())) {
                // Stops audio belonging to another message before starting this one; a repeated
                // tap on the same message skips the stop.
                if (videoMessagePlayUtils.isAudioPlaying() && !videoMessagePlayUtils.isSame(data.getMsgUUID())) {
                    Utils.debug("##### ShortVideo audioPlaying stop");
                    videoMessagePlayUtils.stopPlayCurrentVideoAudio();
                }

                Utils.debugFormat("##### ShortVideo startPlay %s", glViewVideo.getFileName());
                videoMessagePlayUtils.playAudioInVideo(glViewVideo, data.getMsgUUID(), new VideoPlayCallback() {
                    @Override
                    public void onPlayStart() {
                        // Copies the UUID, burn flag and status into the view's player callback;
                        // autoPlay later matches on this UUID when the row is rebound during
                        // playback.
                        ShortVideoView.VideoMsgCallback videoMsgCallback = glViewVideo.getVideoMsgPlayerCallback();
                        if (videoMsgCallback != null) {
                            videoMsgCallback.setMsgUUID(data.getMsgUUID());
                            videoMsgCallback.setIsBurned(isBurned);
                            videoMsgCallback.setMsgStatus(data.getMsgStatus());
                        }

                        //强制调整声音
                        speakerHandler.changeSpeaker(!config.isLoudSpeaker());
                        Utils.debugFormat("##### ShortVideo start");
                        // Animates, and since doChangeSpeaker is true the speaker is applied again
                        // through setSpeakerSwitcher.
                        setPlayVoiceAnim(isMine, true, isBurned, true, true);

                        // 播放语音后，将阅读标识去掉
                        changeVideoMessageReadStatus(isMine, data, videoData, extra);

                        // 阅后即焚置状态
                        if (data.isSend()) {
                            // Only messages for which isSend() is true go through the burn step;
                            // setMsgDestroy itself does nothing unless the message is burned.
                            setMsgDestroy(isBurned, data, chatListAdapter);
                        }
                    }

                    @Override
                    public void onPlayStop() {
                        Utils.debugFormat("##### ShortVideo stop");
                        setPlayVoiceAnim(isMine, false, isBurned, false, true);

                        CallService.getInstance().voiceMessagePlayOver();
                    }
                });
            } else if (!TextUtils.isEmpty(videoUrl)) {
                // Static, so it records the URL most recently tapped for download across every
                // row; a later tap on another video changes it and makes an earlier download only
                // show its video.
                lastClickVideoUrl = videoUrl;
                chatListAdapterUtils.showLoadingUI(imgFail, imgLoading);

                Utils.debugFormat("ShortVideoDownload video downloading %d", data.getMsgId());
                playDownloadListener = new TugDownloadListenerAdapter() {
                    DuduMessage message = VideoViewHolder.this.data;
                    // Records whether the call state was idle at tap time, so the success handler
                    // can tell a call that started during the download.
                    boolean clickInIdle = CallState.getInstance().isIdle();

                    @Override
                    public void onDownloadSuccess(TugTask task) {
                        // 修改数据库
                        setMessageVideoFile(message, task.getLocalPath());

                        Utils.debugFormat("ShortVideoDownload video success %d", message.getMsgId());
                        //本人右边显示成功
                        if (message.getMsgId() == data.getMsgId()) {
                            chatListAdapterUtils.showSuccessUI(imgFail, imgLoading);
                        }

                        // Three outcomes. In the background, only the database and indicators
                        // update. If a call started since the tap, or another video was tapped
                        // since, the video is shown muted, and only if this row still has the same
                        // URL. Otherwise the audio plays. && binds tighter than ||, so idle at tap
                        // and busy now always picks the second case.
                        if (MainApp.wasInBackground) {
                            Utils.debugFormat("ShortVideoDownload appBackground %d", message.getMsgId());
                        } else if (clickInIdle && CallState.getInstance().isNotIdle()
                                || !TextUtils.equals(videoUrl, lastClickVideoUrl)) {
                            Utils.debugFormat("ShortVideoDownload living %d", message.getMsgId());
                            if (TextUtils.equals(videoUrl, task.getUrl())) {
                                autoPlay(isBurned, task.getLocalPath());
                            }
                        } else {
                            if (playDownloadListener == this) {
                                playDownloadListener = null;
                            }
                            if (message.getMsgId() == data.getMsgId()) {
                                stopOldvideoAndSetVideoFileName(task.getLocalPath());
                                glViewVideo.setFileName(task.getLocalPath());
                                glViewVideo.setMsgUUID(data.getMsgUUID());
                                doPlayAudioInUI(data, chatListAdapter, chatListEventListener, videoData, extra);
                            } else {
                                Utils.debugFormat("ShortVideoDownload rebind %d", message.getMsgId());
                            }
                        }
                    }

                    @Override
                    public void onDownloadFail(TugTask task) {
                        Utils.debugFormat("ShortVideoDownload failed %d", message.getMsgId());
                        if (message.getMsgId() == data.getMsgId()) {
                            // Only shows the failure UI when the captured message matches the one
                            // the tap was bound with; otherwise it just logs.
                            chatListAdapterUtils.showFailUI(imgFail, imgLoading);
                        } else {
                            Utils.debugFormat("ShortVideoDownload rebind %d", message.getMsgId());
                        }

                        if (playDownloadListener == this) {
                            playDownloadListener = null;
                        }
                    }
                };
                // Uses the same derived path as bind, so both download routes write to one file
                // location.
                Tug.getInstance().addTask(videoUrl, 2, this.fileHandler.getLocalVideoFilePath(videoUrl),
                        playDownloadListener);
            }
        }
    }

    /**
     * Persists the downloaded path on the IO executor, keeping JSON and database work off the
     * caller's thread.
     */
    void setMessageVideoFile(DuduMessage message, String localPath) {
        BackgroundExecutor.execute(() -> {
            setMessageVideoFile_(message, localPath);
        }, BackgroundExecutor.ThreadType.IO);
    }

    void setMessageVideoFile_(DuduMessage message, String localPath) {
        Utils.debugFormat("ShortVideoDownload setVideoFile %d", message.getMsgId());
        // Parses the raw JSON again instead of reusing videoData, so it works on the message
        // captured by a listener even after the row has been rebound.
        VideoMessageData data = JsonProxy.fromJson(message.getMsgRaw(), VideoMessageData.class);
        if (data != null) {
            data.setLocalVideo(localPath);
        }
        message.setMsgRaw(JsonProxy.toJson(data));

        dbHandler.updateDuduMessage(message);
    }

    /**
     * Maps send status to indicators: -1, 1 and 4 each go to changeTxtMsgUI, and 4 also makes
     * imgFail tap to resend. Any other status leaves the indicators as they were.
     */
    private void changeSendStatus() {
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
            default:
                break;
        }
    }

    /**
     * 语音消息阅读状态更改
     *
     * @param isMine
     * @param data
     * @param voiceData
     * @param extra
     */
    private void changeVideoMessageReadStatus(boolean isMine, DuduMessage data, VideoMessageData voiceData, VideoMessageExtra extra) {
        // Applies only to incoming rows whose unread dot is still visible, so a second play causes
        // no extra write. It sets read status 1, re-serializes the JSON, saves it asynchronously
        // and hides the dot.
        if (!isMine && imgUnread != null && imgUnread.getVisibility() != View.GONE) {
            extra.setReadStatus(1);
            voiceData.setExtra(extra);
            data.setMsgRaw(voiceData.toJsonString());
            updateDuduMessage(data);
            imgUnread.setVisibility(View.GONE);
        }
    }

    /**
     * 视频(阅后即焚)置状态
     *
     * @param isBurned
     * @param data
     * @param chatListAdapter
     */
    private void setMsgDestroy(boolean isBurned, final DuduMessage data, final BaseChatListAdapter chatListAdapter) {
        // For burned messages it writes status -2, saves it on the IO executor and has the adapter
        // refresh this message's row.
        if (isBurned) {
            data.setMsgStatus(-2);
            updateDuduMessage(data);
            chatListAdapter.changeMessageStatus(data.getMsgUUID(), data.getMsgId(), data, true);
        }
    }

    void updateDuduMessage(final DuduMessage data) {
        // The database write goes to the IO executor, so it may finish after the adapter has
        // already been notified.
        BackgroundExecutor.execute(() -> {
            updateDuduMessage_(data);
        }, BackgroundExecutor.ThreadType.IO);
    }

    void updateDuduMessage_(DuduMessage data) {
        dbHandler.updateDuduMessage(data);
    }

    /**
     * 设置语音播放动画
     *
     * @param isMine
     * @param open
     * @param isBurned
     */
    void setPlayVoiceAnim(boolean isMine, boolean open, boolean isBurned, boolean doChangeSpeaker) {
        // Posts to the UI thread and always animates the switcher, since doAnimation is true here.
        UiThreadExecutor.runTask(() -> {
            setPlayVoiceAnim_(isMine, open, isBurned, doChangeSpeaker);
        });
    }

    void setPlayVoiceAnim_(boolean isMine, boolean open, boolean isBurned, boolean doChangeSpeaker) {
        setPlayVoiceAnim(isMine, open, isBurned, doChangeSpeaker, true);
    }

    /**
     * Shows or hides the speaker switcher, then, for front-camera rows, starts or stops the play
     * animation. isRight is true for own messages in a left-to-right layout or others' messages in
     * a right-to-left one; example: own message in RTL draws the left-side icons. The open branch
     * casts the new drawable to AnimationDrawable, so each animation resource used there must be
     * one.
     */
    private void setPlayVoiceAnim(boolean isMine, boolean open, boolean isBurned, boolean doChangeSpeaker, boolean doAnimation) {
        //这个switcher可能会因为耳机有没有插所以没有显示
        displaySwitchSpeakerButton(open, doChangeSpeaker, doAnimation);

        if (isFrontCamera) {
            boolean isLayoutRTL = Utils.getLayoutDirectionisRTL(viewPlay);
            boolean isRight = (isMine && !isLayoutRTL) || (!isMine && isLayoutRTL);
            if (open) {
                int resId;
                if (isRight) {
                    if (isBurned) {
                        resId = R.drawable.solrofen_anim_video_burn_r;
                    } else {
                        resId = R.drawable.solrofen_anim_chat_voice_r;
                    }
                } else {
                    if (isBurned) {
                        resId = R.drawable.solrofen_anim_video_burn;
                    } else {
                        resId = R.drawable.solrofen_anim_chat_voice;
                    }
                }
                viewPlay.setImageResource(resId);
                // 播放动画
                AnimationDrawable animationDrawable = (AnimationDrawable) viewPlay.getDrawable();
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                // 停止动画
                if (viewPlay.getDrawable() instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) viewPlay.getDrawable();
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    int iconId;
                    if (isRight) {
                        if (isBurned) {
                            iconId = R.drawable.solrofen_ic_action_video_white_r_full;
                        } else {
                            iconId = R.drawable.solrofen_ic_action_audio_r_full;
                        }
                    } else {
                        if (isBurned) {
                            iconId = R.drawable.solrofen_ic_action_video_full_white;
                        } else {
                            iconId = R.drawable.solrofen_ic_action_audio_full;
                        }
                    }
                    viewPlay.setImageResource(iconId);
                }
            }
        }
    }

    // 显示视频播放按钮，左右两种情况
    private void setVoicePlayView() {
        // Burned rows get the burn background whatever the sender; otherwise own and others'
        // messages differ. The duration text is white on burned rows and black on the others.
        if (isFrontCamera) {
            rlVoicePlay.setBackgroundResource(isBurned ? R.drawable.solrofen_selector_bg_video_voice_burn
                    : isMine ? R.drawable.solrofen_selector_bg_video_voice
                    : R.drawable.solrofen_selector_bg_video_voice_other);
            txtDuring.setTextColor(context.getResources().getColor(
                    isBurned ? R.color.solrofen_bg_white : R.color.solrofen_bg_black));

            boolean isLayoutRTL = Utils.getLayoutDirectionisRTL(viewPlay);
            boolean isRight = (isMine && !isLayoutRTL) || (!isMine && isLayoutRTL);
            int iconId;
            // Uses the same side and burn choice as the stop branch of setPlayVoiceAnim, so
            // stopping playback returns to this exact icon.
            if (isRight) {
                if (isBurned) {
                    iconId = R.drawable.solrofen_ic_action_video_white_r_full;
                } else {
                    iconId = R.drawable.solrofen_ic_action_audio_r_full;
                }
            } else {
                if (isBurned) {
                    iconId = R.drawable.solrofen_ic_action_video_full_white;
                } else {
                    iconId = R.drawable.solrofen_ic_action_audio_full;
                }
            }
            viewPlay.setImageResource(iconId);
        }
    }

    /**
     * Always returns null for this row type.
     */
    protected String getPopMenuTitle(DuduMessage msg) {
        return null;
    }

    // UI相关
    /**
     * 切换显示听筒扬声器
     *
     * @param doChangeSpeaker
     */
    private void setSpeakerSwitcher(boolean doChangeSpeaker) {
        // Syncs the local flag with config, applies the speaker when asked, then picks the icon.
        // The burn variant wins over own-message blue, which wins over the default. Example:
        // loudspeaker on, not burned, mine gives the blue loudspeaker icon.
        int iconId;
        boolean enable = config.isLoudSpeaker();
        if (enable != isLoudSpeaker) {
            isLoudSpeaker = enable;
        }

        if (doChangeSpeaker) {
            // 强制转换喇叭
            speakerHandler.changeSpeaker(!isLoudSpeaker);
        }
        if (isLoudSpeaker) {
            if (isBurned) {
                iconId = R.drawable.solrofen_loudspeaker_red; // 阅后即焚显示红色扬声器
            } else if(isMine){
                iconId = R.drawable.solrofen_loudspeaker_blue;
            }else{
                iconId = R.drawable.solrofen_loudspeaker;
            }
        } else {
            if (isBurned) {
                iconId = R.drawable.solrofen_headphone_red; // 阅后即焚显示红色听筒
            } else  if(isMine){
                iconId = R.drawable.solrofen_headphone_blue;
            } else {
                iconId = R.drawable.solrofen_headphone;
            }
        }

        if (resourceId != iconId) {
            switchHeadPhone.setImageResource(iconId);
            resourceId = iconId;
        }
    }

    /**
     * 显示扬声器和听筒切换按钮
     *
     * @param show
     */
    private void displaySwitchSpeakerButton(boolean show, boolean doChangeSpeaker, boolean doAnimation) {
        // Does nothing while earphones are on, so the switcher is neither shown nor updated then.
        // For own messages, showing the switcher hides the send indicators, and hiding it brings
        // them back through changeSendStatus.
        if (!speakerHandler.isEarphoneOn()) {
            if (isMine) {
                if (show) {
                    imgFail.setVisibility(View.GONE);
                    imgLoading.setVisibility(View.GONE);
                } else {
                    changeSendStatus();
                }
            }
            setSpeakerSwitcher(doChangeSpeaker);
            animUtils.showEarImage(switchHeadPhone, show, doAnimation);
        }
    }

    /**
     * Ignores fast double taps and taps while the video float is active. The new value is the
     * inverse of config rather than of the local flag; it is saved to config, applied, and the
     * switcher is shown with animation.
     */
    void btnSwitchSpeaker() {
        if (!Utils.isFastDoubleClick()) {
            // 视频浮窗时不切换听筒
            if (CallService.getInstance().isVideoFloat()) {
                return;
            }
            isLoudSpeaker = !config.isLoudSpeaker();
            config.setIsLoudSpeaker(isLoudSpeaker);
            speakerHandler.changeSpeaker(!isLoudSpeaker);
            displaySwitchSpeakerButton(true, true, true);
        }
    }

    public View getHeadPhoneSwitch() {
        return switchHeadPhone;
    }

    /**
     * Matches rows by message UUID; false when either message is null.
     */
    public boolean matchData(DuduMessage msg) {
        if (this.data == null || msg == null) {
            return false;
        }
        return TextUtils.equals(this.data.getMsgUUID(), msg.getMsgUUID());
    }

    @Override
    public void onDetachedFromWindow() {
    }

    /**
     * Shared by every instance and kept for the life of the process.
     */
    private static String lastClickVideoUrl;

    /**
     * Registers the pending download again with its listener, preferring the tap-started one so
     * only one listener is added per attach. Nothing happens when both listeners are null, for
     * example after the download finished and its listener cleared itself.
     */
    @Override
    public void onAttachedToWindow() {
        if (!TextUtils.isEmpty(videoUrl)) {
            String localVideoFilePath = fileHandler.getLocalVideoFilePath(videoUrl);
            if (playDownloadListener != null) {
                Tug.getInstance().addTask(videoUrl, 2, localVideoFilePath,
                        playDownloadListener);
            } else {
                if (downloadListener != null) {
                    Tug.getInstance().addTask(videoUrl, 2, localVideoFilePath,
                            downloadListener);
                }
            }
        }
    }

    /**
     * URL of the currently bound video; it stays set even when the JSON has no extra and bind
     * returns early.
     */
    private String videoUrl;
    /**
     * Set by a tap that needs a download, and cleared by its own callbacks or by the next bind.
     */
    DownloadListener playDownloadListener;
    /**
     * Set by the Wi-Fi auto-download in bind, and cleared the same way.
     */
    DownloadListener downloadListener;
}
