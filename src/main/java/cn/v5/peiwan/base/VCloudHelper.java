/*
 * Connects the app to the chat and voice SDK through one shared singleton. The singleton is set up
 * once with the Application (SDK configuration, listeners, notification manager, service-contact
 * table) and then given the main activity. Static entry points read and change its shared state:
 * login ids, the room's group id, the current speaker, and a map from user id to inner id filled
 * from group member lists. Those entry points drive login, group video, speaker turns, audio
 * playback, sharing, version queries and permission requests. A one-slot queue carries
 * group-refresh requests to processGetGroupInfoTask. A foreground activity counter decides whether
 * incoming text becomes a system notification.
 */
package cn.v5.peiwan.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.v5.peiwan.MainActivity;
import cn.v5.peiwan.R;
import cn.v5.peiwan.bug.BugReportActivity;
import cn.v5.peiwan.bug.LogUploadHandler;
import cn.v5.peiwan.model.ChatViewOrderInfoHolderHandler;
import cn.v5.peiwan.model.ServicesContact;
import cn.v5.peiwan.share.QQShareUtils;
import cn.v5.peiwan.share.WxUtil;
import cn.v5.peiwan.web.WebActivity;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.table.TableUtils;
import com.umeng.analytics.AnalyticsConfig;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.database.DatabaseHelper;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.VoipComplete;
import me.torrenor.mobilecg.model.UserDefineMsgData;
import me.torrenor.mobilecg.net.protocol.ContactResult;
import me.torrenor.mobilecg.net.protocol.GroupResult;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.ChatViewEventListener;
import me.torrenor.mobilecg.sdk.Region;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.GroupContactCacheManager;
import me.torrenor.mobilecg.util.notifyhandler.NotifyMessageHandler;
import me.torrenor.uisdk.CGSDKClientCreator;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class VCloudHelper implements ChatViewEventListener {

    /**
     * Request code passed to requestPermissions; the activity's permission callback receives this
     * value to recognise the answer.
     */
    private static final int ALL_PERMISSIONS = 1001;

    /**
     * Created lazily by getInstance; every static entry point below reaches shared state through
     * it.
     */
    private static VCloudHelper instance;
    /**
     * Set by initByActivity; null until then, so calls that start activities or read resources
     * through it need that call first.
     */
    private Activity mainActivity;

    private LogUploadHandler logUpLoadHandler;

    private CGSDKClient.SystemListener systemListener = new VCloudSystemListener();
    private NotifyMessageHandler messageHandler = new VCloudGameMessageHandler();

    private CGSDKClient sdkUtil;

    private IVoipAndroidManager voipAndroidManager;

    /**
     * Maps an SDK user id to the member's inner sequence number. It is filled from group member
     * lists and emptied when group video is hung up.
     */
    private ConcurrentHashMap<String, Integer> userInnerIds = new ConcurrentHashMap<>();

    private volatile String vcloudCurrentSpeakerId;
    private volatile String vcloudSelfId;
    private volatile String loginUserID;
    private volatile String loginSessioniID;
    private volatile boolean vcloudOffline;

    private volatile String vcloudGroupId;

    private VCloudGetGroupInfoThread vCloudGetGroupInfoThread;
    /**
     * Capacity 1: at most one pending refresh request is held. Further offers are rejected until
     * processGetGroupInfoTask takes the pending one.
     */
    private LinkedBlockingQueue<Integer> getGroupInfoTaskQueue = new LinkedBlockingQueue<>(1);

    /**
     * Number of app activities currently counted as visible; zero or below means the app is
     * treated as being in the background.
     */
    private AtomicInteger activityCount = new AtomicInteger(0);
    /**
     * Badge number for the background notification; counts texts pushed since an activity was last
     * counted as visible.
     */
    private AtomicInteger backgroundMessageCount = new AtomicInteger();

    private NotificationManager notificationManager;

    // 服务联系人数据库操作接口
    RuntimeExceptionDao<ServicesContact, Integer> servicesContactsDao;
    DatabaseHelper databaseHelper_;

    private VCloudHelper() {
    }

    public static final String LUA_SHOW_TIPS = "show_tips";
    public static final String LUA_VCLOUD_LOGIN = "vcloud_login";

    public static final String NEW_MSG_BROADCASE = "cn.v5.peiwan.new_msg";

    // 自定义消息类型码
    private static final int MSG_TYPE_DANMU = 2001;
    public static final String USER_DEFINE_MSG_ORDER_INOF = "msg_order_info";

    private static final String VERSION_ALPHA = "alpha";

    private static final String VERSION_RELEASE = "release";

    private static final String VERSION_INHOUSE = "inhouse";

    private static final String VERSION_DEBUG = "develop";


    public static VCloudHelper getInstance() {

        // Double-checked locking: the unsynchronized test skips the lock once the instance exists,
        // and the second test inside the lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (VCloudHelper.class) {
                if (instance == null) {
                    instance = new VCloudHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Must run once, before any other SDK use. It builds the client, registers the listeners and
     * handlers, initializes the SDK with the app key, and applies log and push settings after
     * initialize.
     */
    public void initVCloudSDKByApp(Application app) {
        sdkUtil = new CGSDKClientCreator(app)
                .configChatViewHolderHandler(new ChatViewOrderInfoHolderHandler())
                .configPushConfigName("default")
                .create();

        sdkUtil.addSystemListener(systemListener);
        // Notifications whose type is USER_DEFINE_MSG_ORDER_INOF are routed to the game message
        // handler.
        sdkUtil.addNotifyMessageHandler(USER_DEFINE_MSG_ORDER_INOF, messageHandler);
        sdkUtil.setGroupVideoListener(new VCloudGroupVideoEventListener());

        sdkUtil.setRegion(Region.CHINA);


        sdkUtil.setLogFilter("Peiwan:D");
        sdkUtil.initialize(app, "YOUR_VCLOUD_APP_KEY");

        sdkUtil.logSetting(true, true, true);

        sdkUtil.pushConfig("1", false);
        sdkUtil.pushConfig("2", false);
        sdkUtil.pushConfig("7", false);
        sdkUtil.pushConfig("6", false);

        // 单聊界面布局设置
        sdkUtil.setSingleChatViewLayoutResId(R.layout.solrofen_view_single_chat_no_video);

        // 聊天界面事件监听
        sdkUtil.addChatViewEventListener(this);

        voipAndroidManager = VoipAndroidManager.getInstance_(app);
        CameraHandler.getInstance_(app).addListener(new VCloudVoipDataListener());
        sdkUtil.addGroupVideoMemberChangeListener(new VCloudGroupVideoMemberChangeListener());

        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        databaseHelper_ = DatabaseHelper.getHelper(MainApplication.getApp());

        // Creates the service-contact table if it does not exist, then its DAO. On SQLException
        // the error is only logged and servicesContactsDao stays null.
        try {
            TableUtils.createTableIfNotExists(databaseHelper_.getConnectionSource(), ServicesContact.class);

            servicesContactsDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), ServicesContact.class);
        } catch (SQLException e) {
            Log.e("Peiwan", "Could not create DAO servicesContactsDao", e);
        }
    }

    /**
     * Stores the activity that later calls use for intents, resources and the chat pager, and
     * binds the log uploader to it.
     */
    public void initByActivity(MainActivity appActivity) {
        mainActivity = appActivity;

        logUpLoadHandler = LogUploadHandler.getInstance(appActivity);
    }


    public void logout() {
        // Does nothing if the SDK client was never created.
        if (sdkUtil != null) {
            sdkUtil.stopHeartBeatAlarm();
            sdkUtil.logout();
        }
    }

    /**
     * Runs the upload on a network background thread, so the caller is not blocked. The outcome is
     * only logged. logUpLoadHandler must already be set by initByActivity.
     */
    public void uploadSyslog(String desc) {
        BackgroundExecutor.execute(() -> {
            boolean result = logUpLoadHandler.uploadLogFiles(desc, null,
                    true);
            if (result) {
                Log.d("Peiwan", "uploadSyslog upload ok");
            } else {
                Log.d("Peiwan", "uploadSyslog upload failed");
            }
        }, BackgroundExecutor.ThreadType.NETWORK);
    }


    public Activity getMainActivity() {
        return mainActivity;
    }

    public IVoipAndroidManager getVoipAndroidManager() {
        return voipAndroidManager;
    }

    public void addSpeakerId(String userId, int innerId) {
        userInnerIds.put(userId, innerId);
    }

    public void removeSpeakerId(String userId) {
        userInnerIds.remove(userId);
    }

    /**
     * Looks up the inner id of the current speaker. It returns -1 when no speaker is set or the
     * speaker is not in the map. Example: speaker "u1" mapped to 7 gives 7; speaker "u2" with no
     * entry gives -1.
     */
    public int getCurrentSpeakerInnerId() {
        int result = -1;
        if (vcloudCurrentSpeakerId != null) {
            Integer innerId = userInnerIds.get(vcloudCurrentSpeakerId);
            if (innerId != null) {
                result = innerId.intValue();
            }
        }
        return result;
    }

    public String getLoginUserID() {
        return loginUserID;
    }

    public void setLoginUserID(String loginUserID) {
        this.loginUserID = loginUserID;
    }

    public String getLoginSessioniID() {
        return loginSessioniID;
    }

    public void setLoginSessioniID(String loginSessioniID) {
        this.loginSessioniID = loginSessioniID;
    }

    public String getVcloudGroupId() {
        return vcloudGroupId;
    }

    public void setVcloudGroupId(String vcloudGroupId) {
        this.vcloudGroupId = vcloudGroupId;
    }

    public void setVcloudSelfId(String vcloudSelfId) {
        this.vcloudSelfId = vcloudSelfId;
    }

    public String getVcloudCurrentSpeakerId() {
        return vcloudCurrentSpeakerId;
    }

    public void setVcloudCurrentSpeakerId(String vcloudCurrentSpeakerId) {
        this.vcloudCurrentSpeakerId = vcloudCurrentSpeakerId;
    }

    public void clearSpeakerStatus() {
        userInnerIds.clear();
    }

    /**
     * True when no member ids are mapped. startSpeak uses this to decide whether the group still
     * has to be joined.
     */
    public boolean isSpeakerIsEmpty() {
        return userInnerIds.isEmpty();
    }


    public RuntimeExceptionDao<ServicesContact, Integer> getServicesContactsDao() {
        return servicesContactsDao;
    }

    /**
     * Upsert keyed on the uid and owner_id columns. If a row matches, the incoming contact is
     * merged into the first match and that row is saved. Otherwise the incoming object is created.
     * Only the first match is changed when duplicates exist.
     */
    public void createOrUpdateServiceContace(ServicesContact servicesContact) {
        Map<String, Object> conditions = new HashMap<>();

        conditions.put("uid", servicesContact.getUid());
        conditions.put("owner_id", servicesContact.getOwnerId());

        List<ServicesContact> existAccounts = servicesContactsDao.queryForFieldValues(conditions);
        if (existAccounts != null && existAccounts.size() > 0) {
            ServicesContact existContact = existAccounts.get(0);
            existContact.merge(servicesContact);
            servicesContact = existContact;
        }
        servicesContactsDao.createOrUpdate(servicesContact);
    }


    @Override
    public boolean onSingleChatTitleClick(String peerContactId, Context context) {
        return false;
    }

    @Override
    public boolean onSingleChatAvatarClick(String contactIdOfAvatar, String peerContactId, Context
            context) {
        return false;
    }

    @Override
    public boolean onGroupChatTitleClick(String groupId, Context context) {
        return false;
    }

    @Override
    public boolean onGroupChatAvatarClick(String contactIdOfAvatar, String groupId, Context context) {
        return false;
    }

    @Override
    public void onEnterChatView(View chatView, String conversationId, boolean isGroup) {

    }

    @Override
    public void onExitChatView(View chatView, String conversationId, boolean isGroup) {

    }


    /**
     * vcloudLogin
     */
    static void loginVCloud(String userID, String sessionID) {
        // The ids are stored first, so later calls such as speaker checks can compare against the
        // login user even if the SDK login is still pending.
        VCloudHelper.getInstance().setLoginUserID(userID);
        VCloudHelper.getInstance().setLoginSessioniID(sessionID);

        // When the message service is already connected, the call only logs. Otherwise the login
        // is handed to the SDK with empty third and fourth arguments.
        if (CGSDKClientImpl.getInstance().isMessageServiceNetConnected()) {
            Log.d("Peiwan", "LoginVCloud-> sMessageServiceNetConnected login directly");
        } else {
            Log.v("Peiwan", "LoginVCloud-> handleLoginFromThirdPartener");
            CGSDKClientImpl.getInstance().handleLoginFromThirdPartener(
                    userID, sessionID, "", ""
            );
        }
    }

    /**
     * On a failed login, leaves group video and forgets all mapped speakers, so the next
     * startSpeak rejoins the group.
     */
    public void loginVCloudResult(boolean result) {
        Log.d("Peiwan", "LoginVcloudResult: " + result);
        if (!result) {
            CGSDKClientImpl.getInstance().hangupGroupVideo();
            VCloudHelper.getInstance().clearSpeakerStatus();
        }
    }


    /**
     * Non-blocking offer. If a request is already waiting, this one is dropped and only a log line
     * records it.
     */
    public void addGetGroupInfoTask(int speakerInnerId) {
        boolean addResult = getGroupInfoTaskQueue.offer(speakerInnerId);
        if (addResult) {
            Log.d("Peiwan", "addGetGroupInfoTask for inner id: " + speakerInnerId);
        } else {
            Log.d("Peiwan", "addGetGroupInfoTask is full, waiting for process...");
        }
    }

    public void processGetGroupInfoTask() {
        try {
            // take blocks until a request arrives, so this method must not run on the UI thread.
            int speakerInnerId = getGroupInfoTaskQueue.take();
            // Reloads only when the requested id is real (not -1) and the current speaker has no
            // known inner id.
            if (speakerInnerId != -1 && getCurrentSpeakerInnerId() == -1) {
                // ConcurrentHashMap.contains tests values, so this checks whether the inner id is
                // already mapped to some user. When it is not, the group's member list is fetched
                // from the server and every member is re-added to the map.
                if (speakerInnerId != getCurrentSpeakerInnerId() &&
                        !userInnerIds.contains(speakerInnerId)) {
                    Log.d("Peiwan", "processGetGroupInfoTask group inner id start reload " +
                            "");
                    GroupResult groupResult = CGSDKClientImpl.getInstance().getGroupInfoFromServer
                            (VCloudHelper.getInstance().getVcloudGroupId());

                    if (groupResult != null && groupResult.getMembers() != null) {
                        for (ContactResult contactResult : groupResult.getMembers()) {
                            VCloudHelper.getInstance().addSpeakerId(contactResult.getUid(), contactResult
                                    .seq);
                        }
                    }
                    Log.d("Peiwan", "processGetGroupInfoTask group inner id reloaded");
                }

            }
        } catch (InterruptedException e) {
            Log.w("Peiwan", "processGetGroupInfoTask InterruptedException");
        }
    }

    /**
     * Starts at most one refresh thread; a second call while one exists does nothing.
     */
    public void startGetGroupInfoThread() {
        if (vCloudGetGroupInfoThread == null) {
            vCloudGetGroupInfoThread = new VCloudGetGroupInfoThread();
            vCloudGetGroupInfoThread.start();
        }
    }

    /**
     * Asks the thread to stop and drops the reference, so a later startGetGroupInfoThread creates
     * a fresh one.
     */
    public void stopGetGroupInfoThread() {
        if (vCloudGetGroupInfoThread != null) {
            vCloudGetGroupInfoThread.stopRun();
            vCloudGetGroupInfoThread = null;
        }
    }

    public void removeMessageListener() {
        // Casts the stored activity to MainActivity; the chat pager is the listener that is
        // detached here and attached in addMessageListener.
        CGSDKClientImpl.getInstance().removeMessageListener(((MainActivity) getMainActivity()).getChatPager());
    }

    public void addMessageListener() {
        CGSDKClientImpl.getInstance().addMessageListener(((MainActivity) getMainActivity()).getChatPager());
    }

    /**
     * Becoming visible also resets the notification badge count, so the next background
     * notification starts at 1.
     */
    public void addActivityCount() {
        int count = activityCount.incrementAndGet();
        backgroundMessageCount.set(0);
        Log.d("Peiwan", "activity count = " + count);
    }

    public void minusActivityCount() {
        int count = activityCount.decrementAndGet();
        Log.d("Peiwan", "activity count = " + count);
    }

    public boolean isBackground() {
        int count = activityCount.get();
        return count <= 0;
    }

    /**
     * Shows a notification only when no activity is counted as visible and the text is non-empty.
     * Id 0 is reused, so each notification replaces the previous one while its number counts up.
     * Example: three texts in the background show numbers 1, 2 and 3 on a single notification.
     */
    public void pushNotification(String text) {
        if (notificationManager == null) {
            return;
        }
        if (isBackground() && !TextUtils.isEmpty(text)) {


            Intent mIntent = new Intent(MainApplication.getApp(), MainActivity
                    .class);

            PendingIntent mResultIntent = PendingIntent.getActivity(MainApplication
                            .getApp(), 0, mIntent, 0);

            Notification mNotification = new NotificationCompat.Builder(MainApplication.getApp())
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat
                            .DEFAULT_VIBRATE)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(MainApplication.getApp().getString(R.string.app_name))
                    .setContentText(text)
                    .setNumber(backgroundMessageCount.incrementAndGet())
                    .setContentIntent(mResultIntent)
                    .setAutoCancel(true)
                    .build();

            notificationManager.notify(0, mNotification);
        }

    }

    /**
     * loginSocialNetwork
     */
    static void loginSocialNetwork(String type) {
        SocialNetworkHelper.getInstance().login(type);
    }


    /**
     * Starts group video for the stored group id; the zoneId argument is not used. Each returned
     * member's uid and seq are added to the speaker map, and the login user's own entry is only
     * logged.
     */
    static GroupResult joinGroup(String zoneId) {
        GroupResult groupResult = CGSDKClientImpl.getInstance().startGroupVideo(VCloudHelper.getInstance()
                .getVcloudGroupId(), false);
        Log.d("Peiwan", "startVideo-> startGroupVideo " + groupResult);
        if (groupResult != null) {
            for (ContactResult contactResult : groupResult.getMembers()) {
                VCloudHelper.getInstance().addSpeakerId(contactResult.getUid(), contactResult
                        .seq);
                if (contactResult.getUid().equals(VCloudHelper.getInstance().getLoginUserID())) {
                    Log.d("Peiwan", "startVideo-> startGroupVideo find self inner id: " +
                            contactResult.seq);
                }
            }
        }
        return groupResult;
    }

    /**
     * start room video/audio
     */
    static void startVideo(String zoneId, String selfId) {
        Log.d("Peiwan", "startVideo " + zoneId + ", " + selfId);
        VCloudHelper.getInstance().setVcloudGroupId(zoneId);
        VCloudHelper.getInstance().setVcloudSelfId(selfId);

        joinGroup(zoneId);
        VCloudHelper.getInstance().startGetGroupInfoThread();

    }

    /**
     * stop room video/audio
     */
    static void stopVideo() {
        // The refresh thread is stopped first. Group video is hung up and the speaker map is
        // cleared only when a group id was ever set; the group id itself is kept.
        VCloudHelper.getInstance().stopGetGroupInfoThread();
        Log.d("Peiwan", "stopVideo");
        if (VCloudHelper.getInstance().getVcloudGroupId() != null) {
            Log.d("Peiwan", "stopVideo-> hangupGroupVideo");
            CGSDKClientImpl.getInstance().hangupGroupVideo();
            VCloudHelper.getInstance().clearSpeakerStatus();
        }
    }

    /**
     * start speak
     */
    static void startSpeak(String currentSpeakerId, String nextSpeakerId) {
        if (VCloudHelper.getInstance().isSpeakerIsEmpty()) { // 说话前，没有加入群组？进入群组讲话
            joinGroup(VCloudHelper.getInstance().getVcloudGroupId());
        }

        // The group contact cache is cleared each time the speaker changes.
        GroupContactCacheManager.getInstance().clear();
        VCloudHelper.getInstance().setVcloudCurrentSpeakerId(currentSpeakerId);

        if (!CGSDKClientImpl.getInstance().isMessageServiceNetConnected()) {
            Log.d("Peiwan", "           -> tcp Server is not connected");
        }

        // The login user as current speaker opens the camera and turns off receive-only, so local
        // media is sent. If the login user speaks next, only the camera opens. Everyone else gets
        // the camera closed. Every non-speaker stays receive-only.
        if (currentSpeakerId.equals(VCloudHelper.getInstance().getLoginUserID())) {
            CGSDKClientImpl.getInstance().openCamera(true);
            VCloudHelper.getInstance().getVoipAndroidManager().setReceiveOnly(false);
        } else {
            if (nextSpeakerId.equals(VCloudHelper.getInstance().getLoginUserID())) {
                CGSDKClientImpl.getInstance().openCamera(true);
            } else {
                CGSDKClientImpl.getInstance().closeCamera(null);
            }

            VCloudHelper.getInstance().getVoipAndroidManager().setReceiveOnly(true);
        }

    }

    /**
     * stop self speak
     */
    static void stopSelfSpeak() {
        // Closes the camera without a completion callback and returns the voip manager to
        // receive-only.
        Log.d("Peiwan", "stopSelfSpeak");
        CGSDKClientImpl.getInstance().closeCamera(null);
        VCloudHelper.getInstance().getVoipAndroidManager().setReceiveOnly(true);
    }

    /**
     * play sound
     */
    static void playSound(String soundFile) {
        // Skipped silently when the voip manager has not been set by initVCloudSDKByApp.
        if (VCloudHelper.getInstance().getVoipAndroidManager() != null) {
            VCloudHelper.getInstance().getVoipAndroidManager().playAudioEffect(soundFile, true, false,
                    false, 1);
        }
    }


    /**
     * playBackground
     */
    static void playBackground(String backgroundFile) {
        if (VCloudHelper.getInstance().getVoipAndroidManager() != null) {
            VCloudHelper.getInstance().getVoipAndroidManager().playMp3File(backgroundFile, false, true,
                    true);
        }
    }

    /**
     * stopBackground
     */
    static void stopBackground() {
        if (VCloudHelper.getInstance().getVoipAndroidManager() != null) {
            VCloudHelper.getInstance().getVoipAndroidManager().stopAllMp3Files();
        }
    }

    public static void sendVideoDataToCocos(boolean selfView, byte[] data, int width, int height, int rotation, boolean
            frontCamera) {
    }

    /**
     * show Live
     */
    static void showLive() {
        // Opens a web page in WebActivity, launched from a new thread with the main activity as
        // context.
        new Thread(() -> {
            WebActivity.start(VCloudHelper.getInstance().getMainActivity(),
                    "http://live.example/douyu/room_list");
        }).start();
    }

    /**
     * feedback account
     */
    static void feedBack(String account) {
        // Opens the bug report screen with the account passed as the "account" extra.
        Intent intent = new Intent(VCloudHelper.getInstance().getMainActivity(), BugReportActivity.class);
        intent.putExtra("account", account);
        VCloudHelper.getInstance().getMainActivity().startActivity(intent);
    }

    /**
     * start video check
     */
    static void startVideoCheck() {
        CGSDKClientImpl.getInstance().openCamera(true);
    }

    /**
     * stop video check
     */
    static void stopVideoCheck() {
        // Closes the camera with a callback that only logs success or the error code.
        CGSDKClientImpl.getInstance().closeCamera(new VoipComplete() {
            @Override
            public void onComplete() {
                Log.d("Peiwan", "stopVideoCheck onComplete");
            }

            @Override
            public void onError(int i) {
                Log.e("Peiwan", "stopVideoCheck onError");
            }
        });
    }

    /**
     * go to sysSetting
     */
    static void goToSysSetting() {
        // Any exception while starting the settings screen is caught and logged, so the caller is
        // unaffected.
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            VCloudHelper.getInstance().getMainActivity().startActivity(intent);
        } catch (Exception e) {
            Log.e("Peiwan", "goToSysSetting error ");
            e.printStackTrace();
        }
    }

    static void shareToWechat(int roomNo,String zoneName) {
        // Shows a toast instead of sharing when WeChat is not installed.
        Context context = VCloudHelper.getInstance().getMainActivity().getApplicationContext();
        if (WxUtil.isWechatInstalled(context)) {
            WxUtil.shareFriends(context,roomNo,zoneName);
        } else {
            MainApp.getInstance().toast(R.string.not_installed_wechat);
        }
    }

    static void shareToQQ(int roomNo,String zoneName) {
        // Same as the WeChat path: a toast when QQ is missing, otherwise the share is started from
        // the main activity.
        Context context = VCloudHelper.getInstance().getMainActivity().getApplicationContext();
        if (QQShareUtils.isQQInstalled(context)) {
            QQShareUtils qqShareUtils = new QQShareUtils(context);
            qqShareUtils.shareRoomToFriends(VCloudHelper.getInstance().getMainActivity(), roomNo,zoneName);
        } else {
            MainApp.getInstance().toast(R.string.not_installed_qq);
        }
    }

    /**
     * roomInfo must be JSON with an int roomNo and a string zoneName. Example: shareType "qq" with
     * {"roomNo":12,"zoneName":"A"} calls shareToQQ(12, "A"). Other share types do nothing, and bad
     * JSON is only logged.
     */
    static void roomShare(String shareType, String roomInfo) {
        Log.d("Peiwan", "room share: " + shareType + ", param: " + roomInfo);
        try {
            JSONObject info = new JSONObject(roomInfo);
            int roomNo = info.getInt("roomNo");
            String zoneName = info.getString("zoneName");
            if ("qq".equals(shareType)) {
                shareToQQ(roomNo, zoneName);
            } else if ("wechat".equals(shareType)) {
                shareToWechat(roomNo, zoneName);
            }
        } catch (JSONException e) {
            Log.e("Peiwan", "room share param error: " + roomInfo);
        }

    }

    /**
     * Derived from the suffix of the analytics channel. A channel ending in "alpha" gives
     * "inhouse", one ending in "release" gives "release", and anything else gives "develop".
     * Example: "store_release" gives "release".
     */
    static String getVersionMode() {
        String versionMode = VERSION_DEBUG;
        String channel = AnalyticsConfig.getChannel(VCloudHelper.getInstance().getMainActivity().getApplicationContext());
        Log.d("Peiwan", "getVersionMode: " + channel + "," + VERSION_RELEASE);
        if (channel.endsWith(VERSION_ALPHA)) {
            versionMode = VERSION_INHOUSE;
        } else if (channel.endsWith(VERSION_RELEASE)) {
            versionMode = VERSION_RELEASE;
        }
        return versionMode;
    }

    static String getVersionNo() {
        String versioinNo = VCloudHelper.getInstance().getMainActivity().getString(R.string.version_name);
        Log.d("Peiwan", "getVersionNo: " + versioinNo);

        return versioinNo;
    }

    /**
     * Wraps the text in a custom message of type MSG_TYPE_DANMU. It is sent to the current group
     * only when a group id is set; otherwise it is dropped without notice.
     */
    static void sendGameChatMsg(String data) {
        Log.d("Peiwan", "sendGameChatMsg: " + data);
        UserDefineMsgData msgData = new UserDefineMsgData();
        msgData.setMsgType(MSG_TYPE_DANMU);
        msgData.setContent(data);
        if (VCloudHelper.getInstance().getVcloudGroupId() != null) {
            CGSDKClientImpl.getInstance().sendMessage(VCloudHelper.getInstance().getVcloudGroupId(), MSG_TYPE_DANMU, msgData, true);
        }
    }

    static void openURL(String url) {
        Log.d("Peiwan", "openURL: " + url);
        // An ACTION_VIEW intent lets the system choose the app that handles the URL.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        VCloudHelper.getInstance().getMainActivity().startActivity(intent);
    }

    static void logoutVCloud() {
        Log.d("Peiwan", "logoutVCloud ");
        VCloudHelper.getInstance().logout();
    }

    /**
     * Interposing enables sending: true turns audio receive-only off, false turns it on.
     */
    static void setInterpose(boolean interpose) {
        Log.d("Peiwan", "setInterpose: " + interpose);
        VCloudHelper.getInstance().getVoipAndroidManager().setAudioRecvOnly(!interpose);

    }



    public static void detecterPermissionsAccess() {

        Activity activity = VCloudHelper.getInstance().getMainActivity();
        // If any one of the four permissions is missing, all four are requested together under
        // ALL_PERMISSIONS; when all are granted, nothing happens.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                            Manifest.permission
                                    .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                    ALL_PERMISSIONS);
        }
    }
}
