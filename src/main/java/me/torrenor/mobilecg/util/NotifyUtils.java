/*
 * Builds, posts and cancels the app's status-bar notifications for one-to-one and group messages,
 * missed calls, friend and group requests, incoming and ongoing calls, and the app running in the
 * background. One instance is created through newInstance_ with the application context, and init_
 * then fills in the system services and handler singletons that every other method depends on. A
 * message takes this path: a sendNew*Notification method checks the mute setting, a one-second
 * throttle per chat kept in chatMessageTimeMap, and whether that chat is already on screen. It
 * then decides on sound, and sendMessageNotification posts the notification through
 * createNotificationBuilder and getLargeIconBitmap. Message and missed-call notifications get
 * per-sender ids kept in two maps so later messages replace them and the cancel methods can find
 * them; all other kinds use fixed ids.
 */
package me.torrenor.mobilecg.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.constant.GroupSettingType;
import me.torrenor.mobilecg.constant.SettingType;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.AudioRecorder;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.DeviceFactory;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IAudioRecorder;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IMessage;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.handler.message.MessageHandler;
import me.torrenor.mobilecg.util.interfaces.IContactCacheManager;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.INotifyUtils;
import me.torrenor.voip.VoipAndroid;

public class NotifyUtils implements INotifyUtils {
    /**
     * Minimum gap in milliseconds between two notifications for the same chat id, checked against
     * chatMessageTimeMap. A message at 5000 ms after one shown at 4400 ms gives a gap of 600, so
     * no notification is posted.
     */
    private static final int MIN_NOTIFICATION_INTERVAL = 1000;
    /**
     * Singleton, assigned once inside the synchronized newInstance_.
     */
    private static NotifyUtils instance_;
    /**
     * Action of the broadcast that message, friend and group-request notifications fire when
     * tapped; the receiver reads the "from", "is_group" and "add_new_contact" extras.
     */
    public static final String NOTIFICATION_CLICK = "me.torrenor.demo.notify.click";
    MainApp app;
    /**
     * Zero-length array used only as a monitor, so the two id maps are read and filled under one
     * lock.
     */
    private byte[] lock = new byte[0];
    /**
     * Sender or group id to message notification id, in the range 20000 to 29999. The stored id is
     * reused, so each new message from the same chat replaces its earlier notification instead of
     * adding another.
     */
    private HashMap<String, Integer> messageNotificationId = new HashMap<String, Integer>();
    /**
     * Sender id to missed-call notification id, drawn from 30000 to 39999 when new.
     */
    private HashMap<String, Integer> callNotificationId = new HashMap<String, Integer>();
    // 上一条消息时间 (uid - last time)
    private HashMap<String, Long> chatMessageTimeMap = new HashMap<String, Long>();
    /**
     * Null until init_ runs; most cancel methods check it before use.
     */
    NotificationManager manager;
    NotificationCompat.Builder builder;
    Context context;
    // 通过NotifyUtils.getInstance_创建该类对象后可以获取
    private Context context_;
    /**
     * Keeps only the application context, so the long-lived singleton never holds on to an
     * Activity.
     */
    private NotifyUtils(Context context) {
        context_ = context.getApplicationContext();
    }

    /**
     * Checks without a lock first and falls back to the synchronized newInstance_, which checks
     * again, so only one instance is ever built.
     */
    public static NotifyUtils getInstance_(Context context) {
        if (instance_ == null) {
            return newInstance_(context);
        }
        return instance_;
    }

    /**
     * The first call builds the instance and runs init_; every later call returns the same object
     * and ignores its context.
     */
    public static synchronized NotifyUtils newInstance_(Context context) { 
        if (instance_ == null) { 
            instance_ = new NotifyUtils(context.getApplicationContext());
            
            instance_.init_(); 
        }
        
        return instance_;
    }

    /**
     * Fetches the vibrator, audio and notification services and the user and database handlers,
     * then passes the application context to init for the remaining handlers. The send methods
     * dereference these fields without null checks.
     */
    private void init_() {
        vibrator = (Vibrator)context_.getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager)context_.getSystemService(Context.AUDIO_SERVICE);
        manager = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);
        app = MainApp.getInstance();
        userHandler = UserHandler.getInstance_(context_);
        dbHandler = DBHandler.getInstance_(context_);
        
        init(context_);
    }
     
    /**
     * Resolves the remaining collaborators: config, VoIP manager, message handler, system status,
     * image, face, contact cache and audio recorder.
     */
    void init(Context context) {
        config = ConfigHandler.getInstance_(context);
        voipAndroidManager = VoipAndroidManager
                .getInstance_(context);
        messageHandler = MessageHandler.getInstance_(context);
        systemStatus = SystemStatus.getInstance_();
        imageUtils = ImageUtils.getInstance_(context);
        faceUtils = FaceUtils.getInstance_(context);
        contactCacheManager = ContactCacheManager.getInstance_(context);
        audioRecorder = AudioRecorder.getInstance_(context);
    }

    /**
     * 10110 is shared by the background-running and new-friend notifications, and 10118 is the
     * group-request notification.
     */
    public void cancelNotificationHistory() {
        Utils.debugFormat("NotifyUtils cancelNotificationHistory");
        if (manager != null) {
            manager.cancel(10110);
            manager.cancel(10118);
        }
    }

    /**
     * Covers history, message, missed-call and offline-done notifications only; the talking,
     * incoming, download and interactive-call notifications are left in place.
     */
    public void cancelAllNotification() {
        Utils.debugFormat("NotifyUtils cancelAllNotification");
        cancelNotificationHistory();
        cancelAllMessageNotification();
        cancelAllMissCallNotification();
        cancelOfflineMsgDoneNotification();
    }

    /**
     * Cancels every stored per-chat id and then empties the map, so the next message from any chat
     * draws a fresh id.
     */
    private void cancelAllMessageNotification() {
        Iterator<Integer> contactsMessageIdIt = messageNotificationId
                .values().iterator();
        while (contactsMessageIdIt.hasNext()) {
            if (manager != null) {
                manager.cancel(contactsMessageIdIt.next());
            }
        }
        messageNotificationId.clear();
    }

    public void cancelNotification(int notificationId) {
        Utils.debugFormat("NotifyUtils cancelNotification");
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    /**
     * Cancels each per-sender missed-call id and the fixed id 10116, then empties the map.
     */
    private void cancelAllMissCallNotification() {
        Iterator<Integer> contactsMessageIdIt = callNotificationId
                .values().iterator();
        while (contactsMessageIdIt.hasNext()) {
            if (manager != null) {
                manager.cancel(contactsMessageIdIt.next());
            }
        }
        manager.cancel(10116);
        callNotificationId.clear();
    }

    public void cancelTalkingNotification() {
        Utils.debugFormat("NotifyUtils cancelTalkingNotification");
        if (manager != null) {
            manager.cancel(10111);
        }
    }

    public void cancelIncomingNotification() {
        if (manager != null) {
            manager.cancel(10114);
        }
    }

    public void cancelDownloadNotification() {
        if (manager != null) {
            manager.cancel(10115);
        }
    }

    public void cancelOfflineMsgDoneNotification() {
        Utils.debugFormat("NotifyUtils cancelOfflineMsgDoneNotification");
        if (manager != null) {
            manager.cancel(10119);
        }
    }

    /**
     * The context must be an Activity, because its class name becomes the target component.
     * ACTION_MAIN with the launcher category plus SINGLE_TOP and CLEAR_TOP brings an existing
     * instance of that activity forward instead of stacking a new one.
     */
    public  void backgroundGoingNotification(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(new ComponentName(context, ((Activity) context)
                .getClass().getName()));
        PendingIntent pIntent = PendingIntent.getActivity(context,
                10110, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        // In sendTextNotification this string becomes the body text, and the user's own nickname
        // becomes the title.
        String title = context
                .getString(R.string.solrofen_notify_title_going);
        String avatarUrl = config.getAvatarUrl();
        sendTextNotification(context, 10110, title,
                avatarUrl, pIntent, false, true);
    }

    /**
     * These dependency fields are all filled in init, which runs once from init_.
     */
    IMessage messageHandler; 
    IConfig config;
    IVoipAndroidManager voipAndroidManager;
    ISystemStatus systemStatus;
    IImageUtils imageUtils;
    
    /**
     * The messages sent while the app was away have arrived (a message push woke it): a tap opens
     * the app.
     */
    public void sendOfflineMsgDoneNotification(
            Context context) {
        // A null contact means only call state, screen lock, foreground state and recording decide
        // the sound. Request code 10119 matches the notification id, which keeps this
        // PendingIntent apart from the other launch intents.
        NotificationCompat.Builder builder = createNotificationBuilder(context,
                null, getSmallIconRes(),
                needPlayNotificationSound(context, null), launchIntent(context, 10119));
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.solrofen_notify_new_message));
        manager.notify(10119, builder.build());
    }

    /** A pushed call from sender rings: a tap opens the app, where the call shows. */
    public void sendIncomingNotification(String sender) {
        // The contact may be missing, in which case the raw sender id becomes the title.
        DuduContact contact = userHandler.getUserInfo(sender);
        // Uses the video small icon and never plays the message sound.
        NotificationCompat.Builder builder = createNotificationBuilder(context_,
                dbHandler.getAvatarInContact(sender), getSmallIconRes(true),
                false, launchIntent(context_, 10114));
        builder.setContentTitle(contact != null ? contact.getShowName() : sender);
        builder.setContentText(context_.getString(R.string.solrofen_notify_title_calling));
        // Highest priority, so the ringing call sorts above ordinary message notifications.
        builder.setPriority(Notification.PRIORITY_MAX);
        manager.notify(10114, builder.build());
    }

    /** Opens the app as its launcher does: a running app comes to front as it was left. */
    private PendingIntent launchIntent(Context context, int requestCode) {
        // Uses the package's launcher intent; with FLAG_UPDATE_CURRENT, an existing PendingIntent
        // with the same request code has its extras replaced rather than duplicated.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds a plain notification with the user's nickname as title and the given text as body.
     * Sound is played straight away through the VoIP manager rather than attached to the
     * notification. Vibration {0, 300} means no delay, then 300 ms.
     */
    private void sendTextNotification(Context context, int notifyId,
            String title, String avatarUrl, PendingIntent pIntent,
            boolean needSound, boolean needViberate) {
        Bitmap bmp = getLargeIconBitmap(context, avatarUrl);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        builder.setLargeIcon(bmp);
        builder.setSmallIcon(getSmallIconRes());
        builder.setAutoCancel(true);
        builder.setContentTitle(config.getNickname());
        builder.setContentText(title);
        builder.setContentIntent(pIntent);
        builder.setWhen(System.currentTimeMillis());
        if (needSound) {
            voipAndroidManager.playMp3File(R.raw.onmessage, true, false,
                    false, VoipAndroid.MP3_TYPE.NOTIFICATION);
        }
        Notification notify = builder.build();
        // Assigning flags replaces whatever the builder set, which is why auto-cancel is stated
        // again here together with lights.
        notify.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        if (needViberate) {
            notify.vibrate = new long[] {
                    0, 300
            };
        }
        manager.notify(notifyId, notify);
    }

    /**
     * 是否需要添加通知
     * 
     * @return
     */
    public boolean needSendNotification(String sender) {
        // True when the app is not live, no chat is open, or the open chat is with someone else.
        // Chatting with A while a message arrives from B returns true.
        return !systemStatus
                .isAppLive()
                || !app.isChating()
                || !app.isChating(sender);
    }

    /**
     * Null contacts are dropped. The timestamp is stored only when the checks pass, so the
     * one-second window counts from the last notification actually shown.
     */
    public void sendNewMessageNotification(Context context, DuduContact contact,
            String content, boolean isGroup, boolean isMissCall,
            boolean isVideoNotification) {
        if (contact != null) {
            if (checkNeedSendMessageNotification(context, contact)) {
                chatMessageTimeMap.put(contact.getDuduUid(), System.currentTimeMillis());
                boolean needSound = needPlayNotificationSound(context, contact);
                sendMessageNotification(context,
                        contact.getShowName(), content, contact.getDuduUid(),
                        null, isGroup, needSound, isMissCall, isVideoNotification, false);
            }
        }
        
    }

    /**
     * Group messages are throttled under the group id, not the sender id, so a busy group yields
     * at most one notification per second.
     */
    public void sendNewGroupMessageNotification(Context context,
            DuduGroup duduGroup, DuduMessage message) {
        if (checkNeedSendGroupMessageNotification(context, duduGroup, message)) {
            chatMessageTimeMap.put(duduGroup.getGroupId(), System.currentTimeMillis());
            boolean needSound = needPlayNotificationSound(context, null);
            if (duduGroup != null) {
                sendGroupNotification(context, duduGroup, message, needSound);
            }
        }
    }

    /**
     * contact is dereferenced without a null check, so callers must pass a resolved contact.
     */
    public void sendNewMessageNotification(Context context,
            DuduContact contact, DuduMessage message) {
        if (checkNeedSendMessageNotification(context, contact)) {
            chatMessageTimeMap.put(contact.getDuduUid(), System.currentTimeMillis());
            boolean needSound = needPlayNotificationSound(context, contact);
            sendNotification(context, message, needSound);
        }
    }

    /**
     * Tapping sends the click broadcast with add_new_contact set. FLAG_CANCEL_CURRENT discards any
     * earlier PendingIntent under request code 10110, and posting under id 10110 replaces the
     * background-running notification. Sound is decided by needPlayNotificationSound for the
     * sender's contact.
     */
    public void sendNewFriendNotification(Context context, String nickname,
            String content, String sender, boolean needSound) {
        Intent intent = new Intent(NOTIFICATION_CLICK);
        intent.putExtra("add_new_contact", true);
        PendingIntent pIntent = PendingIntent.getBroadcast(context,
                10110, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        String avatarUrl = dbHandler.getAvatarInContact(sender);
        DuduContact contact = userHandler.getUserInfo(sender);
        NotificationCompat.Builder builder = createNotificationBuilder(context,
                avatarUrl, getSmallIconRes(),
                needPlayNotificationSound(context, contact), pIntent);
        builder.setContentTitle(nickname);
        // The text passes through faceUtils before display, the same way as in the message
        // notifications.
        builder.setContentText(faceUtils.translateFaceInText(content, 1, -1, null));
        builder.setTicker(context
                .getString(R.string.solrofen_notify_new_message));
        Notification notify = builder.build();
        notify.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        manager.notify(10110, notify);
    }

    /**
     * Same flow as the friend request, but the avatar comes from the group table and both the
     * request code and the notification id are 10118.
     */
    public void sendNewGroupRequestNotification(Context context,
            String nickname, String content, String sender, boolean needSound) {
        Intent intent = new Intent(NOTIFICATION_CLICK);
        intent.putExtra("add_new_contact", true);
        PendingIntent pIntent = PendingIntent.getBroadcast(context,
                10118, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        String avatarUrl = dbHandler.getAvatarInGroup(sender);
        DuduContact contact = userHandler.getUserInfo(sender);
        NotificationCompat.Builder builder = createNotificationBuilder(context,
                avatarUrl, getSmallIconRes(),
                needPlayNotificationSound(context, contact), pIntent);
        builder.setContentTitle(nickname);
        builder.setContentText(faceUtils.translateFaceInText(content, 1, -1, null));
        builder.setTicker(context
                .getString(R.string.solrofen_notify_new_message));
        Notification notify = builder.build();
        notify.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        manager.notify(10118, notify);
    }

    /** The call screen went away during a call: the call goes on, and a tap brings the screen back. */
    public void sendTalkingNotification(Context context, String sender,
            String title, String content) {
        // Ongoing, so it cannot be swiped away; it stays until cancelTalkingNotification removes
        // id 10111.
        NotificationCompat.Builder builder = createNotificationBuilder(context,
                dbHandler.getAvatarInContact(sender), getSmallIconRes(true),
                false, launchIntent(context, 10111));
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setOngoing(true);
        manager.notify(10111, builder.build());
    }
    
    IContactCacheManager contactCacheManager;
    
    /**
     * Custom layout with accept and reject buttons that both broadcast "interactive_notification",
     * with intent_buttonid_tag 0 for accept and 1 for reject. The distinct request codes 1 and 2
     * are needed because extras are not part of PendingIntent matching. With one code,
     * FLAG_UPDATE_CURRENT would give both buttons tag 1.
     */
    @Override
    public void sendInteractiveCallingNotification(Context context,
            String sender, String title, String content) {
        RemoteViews remoteViews = new RemoteViews(app.getPackageName(),
                R.layout.solrofen_layout_notification_call);
        Intent buttonIntent = new Intent("interactive_notification");
        buttonIntent.putExtra("intent_buttonid_tag", 0);
        // 这里加了广播，所及INTENT的必须用getBroadcast方法
        PendingIntent intent_accept = PendingIntent.getBroadcast(context, 1,
                buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 响应事件
        remoteViews.setOnClickPendingIntent(R.id.tv_accept, intent_accept);

        buttonIntent.putExtra("intent_buttonid_tag", 1);
        PendingIntent intent_cancel = PendingIntent.getBroadcast(context, 2,
                buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.tv_reject, intent_cancel);
        String avatarUrl = dbHandler.getAvatarInContact(sender);
        Bitmap bmp = getLargeIconBitmap(context, avatarUrl); 
        // Title and content are joined with no separator, so callers include any spacing they
        // want.
        remoteViews.setTextViewText(R.id.tv_title, title + content);
        remoteViews.setImageViewBitmap(R.id.iv_logo, bmp);
        int colorWhite = context.getResources().getColor(
                R.color.solrofen_bg_white);
        remoteViews.setTextColor(R.id.tv_reject, colorWhite);
        remoteViews.setTextColor(R.id.tv_accept, colorWhite);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        builder.setAutoCancel(false);
        builder.setLargeIcon(null);
        builder.setSmallIcon(getSmallIconRes(true));
        builder.setContent(remoteViews);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        Notification notify = builder.build();
        // Replaces the builder's flags with ongoing only, so the notification cannot be swiped
        // away and stays until id 10117 is cancelled explicitly.
        notify.flags = Notification.FLAG_ONGOING_EVENT;
        manager.notify(10117, notify);
        // Vibrates once for 1500 ms with no delay; a repeat index of -1 means the pattern does not
        // loop.
        if (DeviceFactory.getDevice("viberate")
                .available()) {
            long[] pattern = new long[] {
                    0, 1500
            };
            vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * 是否需要播放声音
     * 
     * @return
     */
    private boolean needPlayNotificationSound(Context context, DuduContact user) {
        // Any call that is not idle silences notifications. Otherwise, only when the screen is
        // unlocked and the app is in front do a muted contact or a running audio or short-video
        // recording silence it. When the app is locked or in the background, sound plays even for
        // a muted contact.
        if (!CallState.getInstance().isIdle()) {
            return false;
        } else if (!Utils.isScreenLocked(context)
                && Utils.isAppForground(context)) {
            // 前台且未锁屏时，免打扰联系人或正在录音/录视频时不响铃
            if (user != null && SettingType.isGrey(user.getSetting())) {
                return false;
            } else if (audioRecorder.isRecording()
                    || voipAndroidManager.isRecordingShortVideo()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null or empty URL gives the launcher icon. Otherwise the avatar is read only if the image
     * pipeline's main disk cache already holds it; nothing is downloaded here.
     */
    private Bitmap getLargeIconBitmap(Context context, String avatarUrl) {
        Bitmap bmp;
        if (Utils.isNull(avatarUrl)) {
            bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
        } else {
            bmp = null;
            CacheKey cacheKey = DefaultCacheKeyFactory
                    .getInstance()
                    .getEncodedCacheKey(
                            ImageRequest.fromUri(avatarUrl), this);
            if (ImagePipelineFactory
                    .getInstance()
                    .getMainFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory
                        .getInstance().getMainFileCache()
                        .getResource(cacheKey);
                // Assumes the disk cache returns file-backed resources; any exception thrown here
                // is not caught and reaches the caller.
                File imgFile = ((FileBinaryResource) resource)
                        .getFile();
                bmp = BitmapFactory.decodeFile(imgFile
                        .getAbsolutePath());
            }
            int resId;
            // On API levels above 10 the platform's large-icon width is used; older levels use the
            // app's own dimension. The bitmap is scaled to a width-by-width square with the chat
            // corner radius.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                resId = android.R.dimen.notification_large_icon_width;
            } else
                resId = R.dimen.notification_ico_w;
            int width = context.getResources()
                    .getDimensionPixelSize(resId);
            int cornerRadius = context.getResources()
                    .getDimensionPixelSize(R.dimen.round_corner_chat);
            try {
                if (bmp != null) {
                    bmp = imageUtils
                            .getRoundedCornerBitmap(
                                    bmp,
                                    width, width, cornerRadius);
                }
                // Covers both a cache miss and a rounding call that returned null, so the method
                // returns a bitmap in every case.
                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(
                            context.getResources(),
                            R.drawable.ic_launcher);
                }
            } catch (Exception e) {
                bmp = BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.ic_launcher);
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * Always the launcher icon.
     */
    private int getSmallIconRes() {
        int smallIcoRes = R.drawable.ic_launcher;
        return smallIcoRes;
    }

    /**
     * The video icon is used for incoming and talking call notifications and when a caller passes
     * true.
     */
    private int getSmallIconRes(boolean videoNotification) {
        int smallIcoRes = R.drawable.ic_launcher;
        if (videoNotification) {
            smallIcoRes = R.drawable.solrofen_ic_notification_video;
        }
        return smallIcoRes;
    }

    /**
     * These fields are set in init_; audioManager supplies the ringer mode and vibrator drives the
     * call vibration.
     */
    AudioManager audioManager;
    Vibrator vibrator;
    IDBHandler dbHandler;
    IUserHandler userHandler;
    FaceUtils faceUtils;
    IAudioRecorder audioRecorder; 
    /**
     * 获取NotificationId
     * 
     * @return Id
     */
    private int getContactNotificationId(String uid) {
        synchronized (lock) {
            int id;
            if (messageNotificationId.containsKey(uid)) {
                id = messageNotificationId.get(uid);
            } else {
                id = (int)(Math.random() * 10000 + 20000);
                if (messageNotificationId.containsValue(id)) {// 检查以防重复
                    id = getContactNotificationId(uid);
                } else {
                    messageNotificationId.put(uid, id);
                    Utils.debug("getContactNotificationId " + id);
                }
            }
            return id;
        }
    }

    /**
     * Same scheme as the message ids. A uid keeps its stored id, and a new uid gets an id from
     * 30000 to 39999 that is not already in the map.
     */
    private int getMissCallNotificationId(String uid) {
        synchronized (lock) {
            int id;
            if (callNotificationId.containsKey(uid)) {
                id = callNotificationId.get(uid);
            } else {
                id = (int)(Math.random() * 10000 + 30000);
                if (callNotificationId.containsValue(id)) {// 检查以防重复
                    id = getContactNotificationId(uid);
                } else {
                    callNotificationId.put(uid, id);
                    Utils.debug("getMissCallNotificationId " + id);
                }
            }
            return id;
        }
    }

    /**
     * 检查是需要发送新群消息通知
     * 
     * @param context
     * @param duduGroup
     * @param data
     * @return
     */
    private boolean checkNeedSendGroupMessageNotification(Context context,
            DuduGroup duduGroup, DuduMessage data) {
        // In a do-not-disturb group, only messages that mention the user get through; all others
        // then face the same throttle and visibility checks, keyed by group id.
        boolean isNotDisturb = GroupSettingType.isNotDisturb(duduGroup
                .getSetting());
        if (isNotDisturb && !data.isAtMyself()) {
            return false;
        }
        return checkNeedSendNotification(context, duduGroup.getGroupId());
    }

    /**
     * 检查是需要发送新的单聊消息通知
     * 
     * 
     * @param context
     * @param user
     * @return
     */
    private boolean checkNeedSendMessageNotification(Context context,
            DuduContact user) {
        // A grey setting marks the contact as muted, and muted contacts never get a message
        // notification.
        boolean isNotify = !SettingType.isGrey(user.getSetting());
        if (isNotify) {
            return checkNeedSendNotification(context, user.getDuduUid());
        }
        return false;
    }

    /**
     * 检查是需要发送新消息通知
     * 
     * @param context
     * @param chattingId
     * @return
     */
    private boolean checkNeedSendNotification(Context context, String chattingId) {
        // Runs in two stages. First the throttle: a chat seen at 10000 ms and checked again at
        // 10500 ms fails, because 500 < 1000. Then visibility: a locked screen or a background app
        // always notifies. In the foreground, it notifies unless this chat is open and the app is
        // live.
        Long lastTime = chatMessageTimeMap.get(chattingId);
        boolean needSend = false;
        if (lastTime == null) {
            needSend = true;
        } else if (System.currentTimeMillis() - lastTime >= MIN_NOTIFICATION_INTERVAL) {
            needSend = true;
        }
        if (needSend) {
            if (Utils.isScreenLocked(context)) {
                needSend = true;
            } else if (!Utils.isAppForground(context)) {
                needSend = true;
            } else if (!app.isChating(chattingId)
                    || !systemStatus.isAppLive()) {
                needSend = true;
            } else {
                needSend = false;
            }
        }
        return needSend;
    }

    /**
     * 在Notification栏发送单聊消息通知
     * 
     * @param context
     * @param data
     * @param needSound
     */
    public void sendNotification(Context context, DuduMessage data,
            boolean needSound) {
        // The text comes from the message handler's summary of the message. The "video_call" type
        // marks a missed call, which is routed to the missed-call id map.
        String sender = data.getSender();
        String nickname = data.getNickname();
        String content = messageHandler
                .getNotifyMessage(data);
        String type = data.getMsgType();
        boolean isVideoRelative = false;
        boolean isGroup = data.getConversationType() == ConversationType.GROUP;
        boolean missCall = type.equals("video_call");
        sendMessageNotification(context, nickname, content, sender, null,
                isGroup, needSound, missCall, isVideoRelative, false);
    }

    /**
     * 在Notification栏发送群消息通知
     * 
     * @param context
     * @param group
     * @param data
     * @param needSound
     */
    private void sendGroupNotification(Context context, DuduGroup group,
            DuduMessage data, boolean needSound) {
        // The title shows the group name and the body shows "sender: text". If the sender is not
        // among the contacts, the group name stands in for the sender's name.
        String groupId = group.getGroupId();
        String groupName = group.getGroupName();
        String content = messageHandler
                .getNotifyMessage(data);
        @SuppressWarnings("unused")
        String type = data.getMsgType();
        String sender = data.getSender();
        boolean isVideoRelative = false;
        boolean isDND = GroupSettingType.isNotDisturb(group.getSetting());
        DuduContact senderContact = userHandler.getUserInfo(sender);
        String senderNickName;
        if (senderContact != null) {
            senderNickName = senderContact.getShowName();
        } else {
            senderNickName = groupName;
        }
        // In a do-not-disturb group, sound is off unless the user is mentioned; a mention always
        // sounds. So a DND group without a mention gives false, and a mention gives true even when
        // needSound is false.
        boolean soundAllowed = isDND ? false : needSound;
        sendMessageNotification(context, senderNickName, content, groupId,
                groupName, true, data.isAtMyself() ? true : soundAllowed, false,
                isVideoRelative, data.isAtMyself());
    }

    /**
     * 在Notification栏发送通知
     * 
     * @param context
     * @param nickname
     * @param content
     * @param sender
     * @param groupName
     * @param isGroup
     * @param sound
     * @param isMissCall
     * @param isVideoRelative
     * @param isAtMe
     */
    private void sendMessageNotification(Context context, String nickname,
            String content, String sender, String groupName, boolean isGroup,
            boolean sound, boolean isMissCall, boolean isVideoRelative,
            boolean isAtMe) {
        // The click broadcast carries the chat id and whether it is a group. The notification id
        // is also the request code, so each chat has its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        Intent intent = new Intent(NOTIFICATION_CLICK);
        intent.putExtra("from", sender);
        intent.putExtra("is_group", isGroup);
        boolean showGroupName = false;
        if (isGroup && !TextUtils.isEmpty(groupName)) {
            showGroupName = true;
        }
        int notifyId;
        if (isMissCall)
            notifyId = getMissCallNotificationId(sender);
        else
            notifyId = getContactNotificationId(sender);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, notifyId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String avatarUrl;
        if (isGroup)
            avatarUrl = dbHandler.getAvatarInGroup(sender);
        else
            avatarUrl = dbHandler.getAvatarInContact(sender);

        // The unread count for this chat, in "video_call" or "text" messages, becomes the number
        // on the notification and the launcher badge.
        int unread = dbHandler.getUnReadSum(sender,
                isMissCall ? "video_call" : "text");
        NotificationCompat.Builder builder = createNotificationBuilder(context,
                avatarUrl, getSmallIconRes(isVideoRelative), sound, pIntent);
        builder.setNumber(unread);
        builder.setContentTitle(showGroupName ? groupName : nickname);
        // With nickname Ann, group Team and content hi, the title is "Team", the body is "Ann: hi"
        // and the ticker is "Ann(Team) : hi". With no group name, the title is "Ann", the body is
        // "hi" and the ticker is "Ann: hi".
        String contentText = showGroupName ? nickname + ": " + content
                : content;
        builder.setContentText(faceUtils.translateFaceInText(contentText, 1, -1, null));
        String ticker = showGroupName ? nickname + "(" + groupName + ") : "
                + content : nickname + ": " + content;
        builder.setTicker(faceUtils.translateFaceInText(ticker, 1, -1, null));
        // Vibration is added only when the ringer is not silent and the device reports a usable
        // vibrator.
        boolean ringingMode = (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT);
        // High priority is set only while the app is in the background.
        if (!Utils.isAppForground(context)) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        Notification notify = builder.build();
        if (ringingMode) {
            if (DeviceFactory.getDevice("viberate")
                    .available()) {
                notify.vibrate = new long[] {
                        0, 300
                };
            }
        }
        // Overrides the builder's autoCancel(false), so tapping removes the message notification.
        notify.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        // The badge data must be attached before notify, because the posted notification carries
        // it.
        adaptXiaomiNotification(notify, unread);
        manager.notify(notifyId, notify);
    }
    
    // MIUI 通过反射设置角标未读数
    private void adaptXiaomiNotification(Notification notify, int unread) {
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            try {
                Class<?> miuiNotificationClass = Class
                        .forName("android.app.MiuiNotification");
                Object miuiNotification = miuiNotificationClass.newInstance();

                Field field = miuiNotification.getClass().getDeclaredField(
                        "messageCount");
                field.setAccessible(true);
                field.set(miuiNotification, unread);

                field = notify.getClass().getField("extraNotification");
                field.setAccessible(true);
                field.set(notify, miuiNotification);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cancels both the message and the missed-call notification of one sender but keeps their map
     * entries, so later notifications for that sender reuse the same ids.
     */
    public void cancelUserNotifications(String senderId) {
        if (manager != null && senderId != null) {
            Integer msgId = messageNotificationId.get(senderId);
            if (msgId != null) {
                manager.cancel(msgId);
            }
            Integer msgId1 = callNotificationId.get(senderId);
            if (msgId1 != null) {
                manager.cancel(msgId1);
            }
        }
    }
    

    /**
     * Shared base for most notifications: green light blinking 500 ms on and 500 ms off, large
     * avatar icon, current time, and the given tap intent. Sound is played immediately through the
     * VoIP manager instead of being set on the notification. Auto-cancel starts off, and callers
     * turn it on where needed.
     */
    private NotificationCompat.Builder createNotificationBuilder(Context context,
            String avatarUrl, int smallIconRes, boolean needSound,
            PendingIntent pIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        Bitmap bmp = getLargeIconBitmap(context, avatarUrl);
        builder.setLights(Color.GREEN, 500, 500);
        builder.setLargeIcon(bmp);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setSmallIcon(smallIconRes);
        if (needSound) {
            voipAndroidManager.playMp3File(R.raw.onmessage, true, false,
                    false, VoipAndroid.MP3_TYPE.NOTIFICATION);
        }

        builder.setContentIntent(pIntent);
        return builder;
    }
}
