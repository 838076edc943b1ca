/*
 * Drives a group settings screen: it reads the group and an owner flag from the launching intent,
 * binds views once the layout is set, and then lets the user view or replace the avatar, edit the
 * name and description, clear chat history, or quit or dismiss the group. Avatar changes run as a
 * chain of activity results (image chooser, then crop), followed by an upload and a group-avatar
 * update. Each network reply arrives through an interface callback that reruns its work through
 * UiThreadExecutor. Changes to the group made elsewhere arrive as EventBus events and a local
 * broadcast, each filtered by the current group id. The shared duduGroup field is read by most
 * actions and is replaced when a group-info update event arrives.
 */
package me.torrenor.uisdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;
import java.util.Map;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.SystemActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.actions.interfaces.ISystemActions;
import me.torrenor.mobilecg.activity.BaseActivity;
import me.torrenor.mobilecg.activity.ImageChooseActivity;
import me.torrenor.mobilecg.activity.ImagePreviewActivity;
import me.torrenor.mobilecg.constant.PreviewType;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;
import me.torrenor.mobilecg.events.ContactRefreshAllEvent;
import me.torrenor.mobilecg.events.GroupDismissEvent;
import me.torrenor.mobilecg.events.GroupInfoUpdateEvent;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.listener.DialogCallback;
import me.torrenor.mobilecg.net.protocol.DeviceTraversingResult;
import me.torrenor.mobilecg.sp.UserInfoSP_;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.GroupCacheManager;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.SDCard;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IGroupCacheManager;
import me.torrenor.mobilecg.util.interfaces.INetwork;
import me.torrenor.mobilecg.util.interfaces.ISDCard;
import me.torrenor.mobilecg.viewinterfaces.IGroupActionView;
import me.torrenor.mobilecg.viewinterfaces.ISystemView;
import me.torrenor.mobilecg.views.CGImageView;
import me.torrenor.mobilecg.views.IconFontTextView;
import me.torrenor.mobilecg.views.crop.Crop;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.activity.view.GroupContactsView;
import me.torrenor.uisdk.activity.view.interfaces.ISettingActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements three view interfaces so that the system and group action singletons, which are
 * created with this activity passed in, can report results back here; many of those callbacks are
 * left empty because this screen does not use them.
 */
public class GroupSettingActivity extends BaseActivity implements ISettingActivity, ISystemView, IGroupActionView {

    /**
     * Extra key carrying the serialized DuduGroup; the same string is used when launching
     * GroupInfoEditActivity and in the broadcasts sent after quitting or dismissing.
     */
    public final static String DUDU_GROUP_EXTRA = "group_id";
    public final static String IS_GROUP_OWNER_EXTRA = "group_owner";
    RelativeLayout rlGroupContactContainer;
    TextView txtGroupName;
    TextView txtGroupDesp;

    IconFontTextView imgEdit;
    IconFontTextView imgChangeAvatar;

    CGImageView ivGroupAvatar;

    TextView txtQuit;

    ISystemActions systemActions;

    INetwork network;

    ISDCard sdCard;

    IFile fileUtils;
    IDBHandler dbHandler;
    IEventSender eventSender;
    IFileHandler fileHandler;
    IGroupCacheManager groupCacheManager;

    MainApp app;

    /**
     * Local file path of the last cropped avatar; set in onResultOfCropImage and read both for the
     * upload and to show the image once the upload returns a URL.
     */
    private String avatarLocalPath = "";
    /**
     * URL returned by the upload, or empty after a failed upload; passed on to modifyGroupAvatar.
     */
    private String avatarUrl = "";

    IGroupActions groupActions;

    UserInfoSP_ userInfoSp;

    IFaceUtils faceUtils;

    private GroupContactsView contactsView;

    /**
     * The group this screen shows; it is null only if the launching intent lacked it, in which
     * case afterViews finishes the activity.
     */
    DuduGroup duduGroup;

    /**
     * Read from the extras first, but afterViews overwrites it by comparing the stored uid with
     * the group creator.
     */
    boolean isGroupOwner;

    /**
     * Filter for the single contacts-refresh action; it is filled in init_ before the receiver is
     * registered.
     */
    private final IntentFilter intentFilter3_ = new IntentFilter();
    /**
     * Registered with LocalBroadcastManager in init_ and unregistered in onDestroy; forwards each
     * broadcast to refreshContactsViewWhenChanged, which filters by group id.
     */
    private final BroadcastReceiver refreshContactsViewWhenChangedReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshContactsViewWhenChanged(intent);
        }
    };
    /**
     * At most one progress dialog is kept; showProgressDialog replaces it only when it is not
     * showing, and closeDialog clears it.
     */
    private ProgressDialog pDialog;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Collaborators and extras are set up before super.onCreate and before the layout is set,
        // because setContentView triggers onViewChanged and afterViews, which read duduGroup and
        // the helpers.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrofen_activity_group_setting);
    }

    /**
     * Fetches the helper singletons, reads the intent extras and registers the local receiver; the
     * receiver is registered even if afterViews later finishes the activity, and onDestroy undoes
     * it.
     */
    private void init_(Bundle savedInstanceState) {
        userInfoSp = new UserInfoSP_(this);
        app = MainApp.getInstance();
        systemActions = SystemActions.getInstance_(this, this);
        sdCard = SDCard.getInstance();
        fileUtils = FileUtils.getInstance_(this);
        dbHandler = DBHandler.getInstance_(this);
        eventSender = EventSender.getInstance_();
        fileHandler = FileHandler.getInstance_(this);
        network = NetworkUtils.getInstance(this);
        groupCacheManager = GroupCacheManager.getInstance_(this);
        groupActions = GroupActions.getInstance_(this, this);
        faceUtils = FaceUtils.getInstance_(this);
        injectExtras_();
        intentFilter3_.addAction("me.torrenor.open_group_contact_refresh");

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshContactsViewWhenChangedReceiver_, intentFilter3_);
    }

    /**
     * Each setContentView overload rebinds views through onViewChanged, so whichever form is used,
     * the fields and listeners are in place.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On platform versions below Eclair the back key is routed to onBackPressed by hand; the
        // event is still passed to the superclass afterwards.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up every view by id and attaches click listeners only where the view exists, so a
     * layout lacking one of these ids just loses that action; it ends by calling afterViews, which
     * needs the fields it has just set.
     */
    public void onViewChanged(Activity hasViews) {
        this.txtQuit = ((TextView) hasViews.findViewById(R.id.txt_quit));
        this.ivGroupAvatar = ((CGImageView) hasViews.findViewById(R.id.iv_group_avatar));
        this.rlGroupContactContainer = ((RelativeLayout) hasViews.findViewById(R.id.rl_group_contact_container));
        this.txtGroupDesp = ((TextView) hasViews.findViewById(R.id.txt_group_desp));
        this.imgChangeAvatar = ((IconFontTextView) hasViews.findViewById(R.id.img_change_avatar));
        this.txtGroupName = ((TextView) hasViews.findViewById(R.id.txt_group_name));
        this.imgEdit = ((IconFontTextView) hasViews.findViewById(R.id.img_edit));
        View view = hasViews.findViewById(R.id.rl_clear_history);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    GroupSettingActivity.this.clearHistory();
                }
            });
        }
        if (this.ivGroupAvatar != null) {
            this.ivGroupAvatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    GroupSettingActivity.this.groupAvatarClick();
                }
            });
        }
        view = hasViews.findViewById(R.id.txt_icon_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    GroupSettingActivity.this.backPress();
                }
            });
        }
        if (this.imgEdit != null) {
            this.imgEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    GroupSettingActivity.this.editGroupInfoClick();
                }
            });
        }
        if (this.imgChangeAvatar != null) {
            this.imgChangeAvatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    GroupSettingActivity.this.editGroupAvatarClick();
                }
            });
        }
        view = hasViews.findViewById(R.id.rl_quit);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    GroupSettingActivity.this.quitGroup();
                }
            });
        }
        afterViews();
    }

    /**
     * Each field is set only when its key is present, so a missing key leaves the earlier value;
     * with no extras at all, duduGroup stays null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(DUDU_GROUP_EXTRA)) {
                duduGroup = (DuduGroup) extras_.getSerializable(DUDU_GROUP_EXTRA);
            }
            if (extras_.containsKey(IS_GROUP_OWNER_EXTRA)) {
                isGroupOwner = extras_.getBoolean(IS_GROUP_OWNER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps the fields in step with the extras when the activity's intent is replaced.
        injectExtras_();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshContactsViewWhenChangedReceiver_);
        eventSender.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The contacts view sees every result first. This screen then dispatches on its own
        // request codes: 505 to the gallery handler, 1003 to the info-edit handler and 6709 to the
        // crop handler; other codes are ignored here.
        if (contactsView != null) {
            contactsView.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 505:
                onResultOfGallery(resultCode, data);
                break;
            case 1003:
                onResultOfGroupInfoEdit(resultCode, data);
                break;
            case 6709:
                onResultOfCropImage(resultCode, data);
                break;
            default:
                break;
        }
    }

    void afterViews() {
        setTitleText(R.string.solrofen_group_setting_title);

        if (duduGroup == null) {
            finish();
        } else {
            // Ownership is decided here from the stored uid and the group creator, replacing any
            // value taken from the extras; for example, a creator id equal to the current uid
            // makes this true even if the extra said false.
            isGroupOwner = userInfoSp.uid().get().equals(duduGroup.getGroupCreator());

            // Only owners get the close-group label and have the edit and change-avatar controls
            // made visible.
            if (isGroupOwner) {
                this.txtQuit.setText(R.string.solrofen_group_setting_close_group);
                this.imgEdit.setVisibility(View.VISIBLE);
                this.imgChangeAvatar.setVisibility(View.VISIBLE);

            }
            setGroupInfo();

            // The contacts list is built only after isGroupOwner is settled, since it receives
            // that flag.
            contactsView = GroupContactsView.build(this);
            contactsView.afterViews(duduGroup, isGroupOwner);
            rlGroupContactContainer.addView(contactsView);
            // Pixel size used for both width and height when loading the newly uploaded avatar.
            avatarW = app.getPxFromDp(R.dimen.solrofen_group_info_avatar_w);
            // Subscribing last means EventBus events reach this screen only once it has a group
            // and a contacts view.
            this.eventSender.register(this);
        }
    }

    private int avatarW = 0;

    /**
     * Converts the name and description through faceUtils.getFaceTextImage against each TextView,
     * then loads the avatar URL; called on start, after an edit and on group update events.
     */
    private void setGroupInfo() {
        this.txtGroupName.setText(faceUtils.getFaceTextImage(duduGroup.getGroupName(), this.txtGroupName));

        this.txtGroupDesp.setText(faceUtils.getFaceTextImage(getGroupDesp(), this.txtGroupDesp));

        ivGroupAvatar.load(duduGroup.getAvatarUrl());

    }

    private String getGroupDesp() {
        return duduGroup.getGroupDesp();
    }

    /**
     * Ignores rapid repeat taps and opens a single-image preview only when the group has an avatar
     * URL; the group id is passed as from only when it is set.
     */
    void groupAvatarClick() {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        String avatarUrl = duduGroup.getAvatarUrl();
        if (!Utils.isNull(avatarUrl)) {
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.putExtra("preview_type", PreviewType.SINGLE);
            intent.putExtra("pic_url", avatarUrl);
            if (duduGroup.getGroupId() != null) {
                intent.putExtra("from", duduGroup.getGroupId());
            }
            startActivity(intent);

        }
    }


    /**
     * Passes the whole group under group_id and waits for request 1003.
     */
    void editGroupInfoClick() {
        Intent intent = new Intent(this, GroupInfoEditActivity.class);
        intent.putExtra("group_id", duduGroup);
        startActivityForResult(intent, 1003);
    }

    /**
     * Only result code 200 is accepted; on it, the returned name and description are written into
     * duduGroup and shown again. Any other code leaves the screen unchanged.
     */
    void onResultOfGroupInfoEdit(int resultCode, Intent data) {
        if (resultCode != 200) {
            return;
        } else {
            String name = data.getStringExtra("group_name");
            String desp = data.getStringExtra("group_desp");
            duduGroup.setGroupName(name);
            duduGroup.setGroupDesp(desp);
            setGroupInfo();
        }
    }

    /**
     * Opens the image chooser for a single image with the camera allowed; the pick comes back as
     * request 505.
     */
    void editGroupAvatarClick() {
        Intent intent = new Intent();
        intent.putExtra("image_pick_multi", false);
        intent.putExtra("need_camera", true);
        try {
            intent.setClass(this, ImageChooseActivity.class);
            startActivityForResult(intent, 505);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Continues to cropping only for RESULT_OK with a non-empty pic_path.
     */
    void onResultOfGallery(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("pic_path");
            if (!Utils.isNull(path)) {
                cropImage(path);
            }
        }
    }

    /**
     * Checks free space against the picked file's length before cropping. The output goes to the
     * avatar cache dir under a name built from the current millis, for example
     * avatar_1700000000000.png, so each crop writes a new file. The crop is square and capped at
     * 400 by 400.
     */
    private void cropImage(String path) {
        File f = new File(path);
        if (!sdCard.isAvaiableSpace(f.length())) {
            app.toast(R.string.solrofen_need_more_space);
        } else {
            Uri uri = Uri.fromFile(new File(path));
            String dstPath = fileHandler.getCacheDirByType(IFileHandler.CacheDir.AVATAR) + "avatar_"
                    + System.currentTimeMillis() + ".png";

            Uri dstUri = Uri.fromFile(new File(dstPath));
            Crop.of(uri, dstUri)
                    .asSquare()
                    .withMaxSize(400, 400)
                    .start(this);
        }

    }

    /**
     * A successful crop records the output path and starts the upload; any other result, such as a
     * cancelled crop, reopens the image chooser so the user can pick again.
     */
    void onResultOfCropImage(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                avatarLocalPath = Crop.getOutput(data).getPath();
                refreshAvatar();
            }
        } else {
            editGroupAvatarClick();
        }
    }

    /**
     * Uploads only when the network is available, showing the progress dialog until
     * uploadAvatarResp closes it.
     */
    private void refreshAvatar() {
        if (!network.isNetworkAvailable()) {
            app.toast(R.string.solrofen_need_network);
        } else {
            showProgressDialog();
            systemActions.uploadAvatar(avatarLocalPath);
        }
    }

    void showProgressDialog() {
        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        if (pDialog == null || !pDialog.isShowing()) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.solrofen_tip_dialog_waiting));
            pDialog.setCancelable(true);
            pDialog.show();
        }

    }

    @Override
    public void getDeviceTraversingResp(DeviceTraversingResult devInfo) {

    }

    @Override
    public void showPermissionSetting(int permissionId, String permission,
                                      Map<String, String> permissionSetting) {

    }

    @Override
    public void updateLocaleResp(boolean isUpdated) {

    }

    /**
     * Upload reply callback; the work is handed to UiThreadExecutor.runTask, as with the other
     * result callbacks below.
     */
    @Override
    public void uploadAvatarResp(final String url) {
        UiThreadExecutor.runTask(() -> uploadAvatarResp_(url));
    }

    /**
     * A null URL counts as failure. On success the local cropped file is shown right away at
     * avatarW square, and the group record is then updated with the URL; that outcome arrives in
     * modifyGroupAvatarResp.
     */
    public void uploadAvatarResp_(final String url) {
        closeDialog();
        if (url == null) {
            app.toast(R.string.solrofen_tips_avatar_upload_failed);
            avatarUrl = "";
        } else {
            avatarUrl = url;

            ivGroupAvatar.load(avatarLocalPath, new ResizeOptions(avatarW, avatarW));
            groupActions.modifyGroupAvatar(duduGroup, avatarUrl);
        }
    }

    @Override
    public void modifyGroupAvatarResp(final String groupId, final int status) {
        UiThreadExecutor.runTask(() -> modifyGroupAvatarResp_(groupId, status));
    }

    @Override
    public void modifyGroupNameAndDescriptionResp(String groupId, int status) {

    }

    @Override
    public void applyJoinGroupResult(int status) {

    }

    /**
     * Warns only when the reply is for this group and the status is not 2000; success shows
     * nothing, since the new avatar is already displayed.
     */
    void modifyGroupAvatarResp_(String groupId, int status) {
        if (groupId.equals(this.duduGroup.getGroupId()) && status != 2000) {
            app.toast(R.string.solrofen_tips_avatar_upload_failed);
        }
    }

    @Override
    public void uploadAvatarProgress(int p) {
        UiThreadExecutor.runTask(() -> uploadAvatarProgress_(p));

    }

    /**
     * Progress is applied only while a dialog exists.
     */
    public void uploadAvatarProgress_(int p) {
        if (pDialog != null) {
            pDialog.setProgress(p);
        }
    }

    /**
     * Clears the field after dismissing so the next showProgressDialog builds a fresh dialog.
     */
    private void closeDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    void clearHistory() {
        showDeleteMsgDialog();
    }

    /**
     * Finishes with no transition animation.
     */
    void backPress() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Owners are asked to dismiss the whole group and members to leave it. The matching text pair
     * is chosen by isGroupOwner. On OK the request goes to deleteOneGroup or quitOneGroup, whose
     * replies come back to deleteGroupResult or quitGroupResult.
     */
    void quitGroup() {
        if (!network.isNetworkAvailable()) {
            mApp.toast(R.string.solrofen_need_network);
        } else {
            int messageContent = isGroupOwner ? R.string.solrofen_tip_dialog_content_owner_logout : R.string.solrofen_tip_dialog_content_group_logout;
            int title = isGroupOwner ? R.string.solrofen_tip_dialog_group_dismiss : R.string.solrofen_tip_dialog_group_logout;

            dialogHandle.showNormalDialog(
                    GroupSettingActivity.this,
                    title,
                    messageContent,
                    R.string.solrofen_app_ok,
                    R.string.solrofen_app_cancel,
                    true
                    , new DialogCallback() {
                        @Override
                        public void onOkClick() {
                            // The dialog stays up until the matching result callback closes it.
                            showProgressDialog();
                            if (isGroupOwner) {
                                groupActions.deleteOneGroup(duduGroup.getGroupId());
                            } else {
                                groupActions.quitOneGroup(duduGroup.getGroupId());
                            }
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
        }
    }


    @Override
    public void deleteGroupResult(final int status, final String groupId) {
        UiThreadExecutor.runTask(() -> deleteGroupResult_(status, groupId));
    }


    @Override
    public void addGroupContactResult(int status, int maxContactsIngroup) {

    }

    @Override
    public void approveGroupContactResult(GroupContactRecord contactRecord,
                                          String groupId,
                                          int status,
                                          int maxContactsInGroup) {

    }

    @Override
    public void removeGroupContactResult(int status) {
    }

    @Override
    public void getDuduGroupContactsResp(DuduGroupContact[] contacts,
                                         int maxContactsInGroup) {
    }

    @Override
    public void getDuduGroupContactsAllResp(DuduGroupContact[] contacts, int maxContactsInGroup) {

    }

    @Override
    public void getDuduGroupContactsWithGroupResp(Object[] objects) {

    }

    @Override
    public void setNeedValidationResp(String groupId,
                                      int status, boolean needValidation) {

    }

    /**
     * Status 2000 is handled as success: a local broadcast carrying the group id asks the chat
     * screen to close, then this screen finishes. Other statuses go to handleErrorCode.
     */
    void deleteGroupResult_(int status, String groupId) {
        closeDialog();

        if (status == 2000) {
            Intent intent = new Intent("me.torrenor.open_finish_chat_activity");
            intent.putExtra("group_id", groupId);
            LocalBroadcastManager.getInstance(GroupSettingActivity.this).sendBroadcast(intent);
            finish();
        } else {
            handleErrorCode(status);
        }
    }

    @Override
    public void createGroupResult(int status, DuduGroup group, int maxContactsInGroup) {
    }


    @Override
    public void quitGroupResult(int status, String groupId) {
        UiThreadExecutor.runTask(() -> quitGroupResult_(status, groupId));
    }

    /**
     * Same as deleteGroupResult_, but on success it first sends the exit-one-group event for the
     * id.
     */
    void quitGroupResult_(int status, String groupId) {
        closeDialog();

        if (status == 2000) {
            eventSender.sendExitOneGroupEvent(groupId);
            Intent intent = new Intent("me.torrenor.open_finish_chat_activity");
            intent.putExtra("group_id", groupId);
            LocalBroadcastManager.getInstance(GroupSettingActivity.this).sendBroadcast(intent);
            GroupSettingActivity.this.finish();
        } else {
            handleErrorCode(status);
        }
    }

    /**
     * Refreshes the contacts view only when the broadcast's group_id matches this group.
     */
    void refreshContactsViewWhenChanged(Intent intent) {
        String groupId = intent.getStringExtra("group_id");
        if (duduGroup.getGroupId().equals(groupId)) {
            contactsView.refreshViews();
        }
    }

    /**
     * 显示删除消息对话框
     */
    private void showDeleteMsgDialog() {
        // On confirm, messages are deleted from the database first. A broadcast with
        // force_clear_chat_message then tells the chat screen to show its empty state, and this
        // screen closes.
        dialogHandle.showNormalDialog(
                this,
                R.string.solrofen_chear_history,
                R.string.solrofen_tips_conv_dissolution,
                R.string.solrofen_app_yes,
                R.string.solrofen_app_cancel,
                true, new DialogCallback() {
                    @Override
                    public void onOkClick() {
                        deleteAllMessage();
                        Intent intent = new Intent("me.torrenor.open_show_empty_tip_in_chat");
                        intent.putExtra("force_clear_chat_message", true);
                        LocalBroadcastManager.getInstance(mApp).sendBroadcast(intent);
                        finish();
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
    }

    /**
     * 删除当前会话的所有消息
     */
    private void deleteAllMessage() {
        dbHandler.deleteConversationMessages(duduGroup.getGroupId());
    }


    /**
     * Closes this screen when the dismissed group is the one shown; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupDismissEvent(GroupDismissEvent groupDismissEvent
    ) {
        if (groupDismissEvent != null) {
            String groupId = (String) groupDismissEvent.getData();
            if (duduGroup.getGroupId().equals(groupId)) {
                finish();
            }
        }
    }

    /**
     * Reloads the group from the cache manager when the update names this group, then redraws the
     * name, description and avatar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGroupInfoReceiver(GroupInfoUpdateEvent event) {
        String groupId = event.getData();
        if (duduGroup.getGroupId().equals(groupId)) {
            this.duduGroup = groupCacheManager.getDuduGroup(groupId);
            setGroupInfo();
        }
    }

    /**
     * Every contacts-wide refresh event redraws the member list, whatever group it concerns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void contactInfoUpdate(ContactRefreshAllEvent event) {
        contactsView.refreshViews();
    }
}
