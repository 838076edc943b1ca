/*
 * Collects a group name and an optional avatar image, then hands them to the host activity.
 * Tapping the avatar opens an image chooser, and the chosen file is cropped to a square. The crop
 * output becomes the local avatar path and is uploaded through systemActions, which reports back
 * through the ISystemView callbacks. Edits to the name enable or disable the host's next button,
 * and next() passes the name, the uploaded URL and the local path on through groupInfoReadyNext.
 */
package me.torrenor.uisdk.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;
import java.util.Map;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.SystemActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.actions.interfaces.ISystemActions;
import me.torrenor.mobilecg.activity.ImageChooseActivity;
import me.torrenor.mobilecg.fragment.BaseFragment;
import me.torrenor.mobilecg.fragment.events.IActivityNext;
import me.torrenor.mobilecg.listener.NextStep;
import me.torrenor.mobilecg.net.protocol.DeviceTraversingResult;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.SDCard;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.INetwork;
import me.torrenor.mobilecg.util.interfaces.ISDCard;
import me.torrenor.mobilecg.viewinterfaces.ISystemView;
import me.torrenor.mobilecg.views.CGImageView;
import me.torrenor.mobilecg.views.crop.Crop;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.activity.fragment.events.IGroupInfoReadyNext;

/**
 * Implements ISystemView so that SystemActions, created with this fragment as its view, can
 * deliver avatar upload results back here.
 */
public class GroupInfoInputFragment
                             extends BaseFragment
                             implements NextStep, ISystemView{

    MainApp app;
    IGroupActions groupActions;
    ISystemActions systemActions;
    IFileHandler fileHandler;
    ISDCard sdCard;
    IFaceUtils faceUtils;
    IFile fileUtils;
    IGroupInfoReadyNext groupInfoReadyNext;
    INetwork network;
    IActivityNext nextButtonEvent;

    /**
     * When this argument is present, its path becomes avatarLocalPath and is shown on resume; the
     * chooser's result extra uses the same key string.
     */
    public final static String AVATAR_LOCAL_PATH_ARG = "pic_path";

    private View contentView_;

    CGImageView ivAvatar;
    EditText editGroupName;

    private ProgressDialog pDialog;

    /**
     * Null means no avatar picked; set from the fragment argument or from the crop output.
     */
    String avatarLocalPath=null;
    /**
     * Stays empty until an upload succeeds, and is reset to empty when an upload fails.
     */
    private String avatarUrl="";

    /**
     * Pixel size for both sides of the decoded avatar; stays 0 until afterViews runs.
     */
    private int avatarW = 0;

    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Looks up a view inside this fragment's content view, or returns null when there is none.
     */
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);//将inject annotation 过后产生的属性注入完毕以后，再操作
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by BaseFragment wins; otherwise this layout is inflated without
        // attaching, since the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.solrofen_fragment_group_info_input, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so findViewById returns null after the view is gone, not views from a dead
        // hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();

        app = MainApp.getInstance();
        sdCard = SDCard.getInstance();
        fileUtils = FileUtils.getInstance_(getActivity());
        fileHandler = FileHandler.getInstance_(getActivity());
        faceUtils = FaceUtils.getInstance_(getActivity());
        network = NetworkUtils.getInstance(getActivity());
        groupActions = GroupActions.getInstance_(getActivity(), this);
        systemActions = SystemActions.getInstance_(getActivity(), this);
        // Both event interfaces are built by ReflectInterfaceProxy over the host activity; next()
        // and afterTextChange() call the activity through these.
        groupInfoReadyNext = (IGroupInfoReadyNext)ReflectInterfaceProxy
                .newInstance(IGroupInfoReadyNext.class, getActivity());
        nextButtonEvent = (IActivityNext) ReflectInterfaceProxy
                .newInstance(IActivityNext.class, getActivity());
    }

    //第一步找到控件
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChanged(this);
    }

    public void onViewChanged(GroupInfoInputFragment hasViews) {
        ivAvatar = (CGImageView) hasViews.findViewById(R.id.iv_avatar);
        editGroupName = (EditText) hasViews.findViewById(R.id.edit_group_name);

        if (ivAvatar != null) {
            ivAvatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(android.view.View view) {
                    GroupInfoInputFragment.this.avatarClick();
                }
            });
        }

        TextView view = (TextView) hasViews.findViewById(R.id.edit_group_name);
        if (view != null) {
            view.addTextChangedListener(new android.text.TextWatcher() {
                public void afterTextChanged(android.text.Editable s) {
                    GroupInfoInputFragment.this.afterTextChange();
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });
        }
        // Must come after the lookups above, because afterViews passes editGroupName to the length
        // filter.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(AVATAR_LOCAL_PATH_ARG)) {
                this.avatarLocalPath = args_.getString(AVATAR_LOCAL_PATH_ARG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 505: image chooser, 6709: crop
        switch (requestCode) {
            case 505:
                onResultOfGallery(resultCode, data);
                break;

            case 6709:
                onResultOfCropImage(resultCode, data);
                break;
        }

    }

    void afterViews() {
        // One dimension gives both width and height of the ResizeOptions, so the avatar decodes as
        // a square.
        avatarW = app.getPxFromDp(R.dimen.solrofen_group_create_avatar_width);
        // Group names are limited to 20 characters by the face utility filter.
        faceUtils.filterEditTextWithLength(editGroupName, 20);
    }

    // OVERRIDE METHOD
    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard on resume only when the name field is not focused.
        if (!editGroupName.hasFocus()) {
            Utils.autoCloseKeyboard(getActivity(), editGroupName);
        }

        // Redraws the avatar on each resume, which covers a path passed in as an argument.
        if (avatarLocalPath != null) {
            ivAvatar.load(avatarLocalPath, new ResizeOptions(avatarW, avatarW));
        }
    }

    void afterTextChange() {
        String groupName = editGroupName.getText().toString();

        // Trimmed first, so a name of only spaces, e.g. "   ", keeps the next button disabled.
        nextButtonEvent.onNextBtnEnable(Utils.isNotNull(groupName.trim()));
    }

    public void next() {
        Utils.autoCloseKeyboard(getActivity(), editGroupName);
        // The name goes out untrimmed; avatarUrl may be empty and avatarLocalPath may be null when
        // no avatar was set or uploaded.
        this.groupInfoReadyNext.groupInfoReadyNext(this.editGroupName.getText().toString(), avatarUrl, avatarLocalPath);
    }

    public boolean canGoNext() {
        // Applies the same trimmed-non-empty rule that afterTextChange uses to enable the button.
        return !TextUtils.isEmpty(this.editGroupName.getText().toString().trim());
    }

    void avatarClick() {
        Intent intent = new Intent();
        // Extras ask ImageChooseActivity for a single image with the camera option on.
        intent.putExtra("image_pick_multi", false);
        intent.putExtra("need_camera", true);

        try {
            intent.setClass(getActivity(), ImageChooseActivity.class);
            // Request code 505 is the one onActivityResult routes to onResultOfGallery.
            startActivityForResult(intent, 505);
        } catch (ActivityNotFoundException  e) {
            e.printStackTrace();
        }
    }

    void onResultOfGallery(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("pic_path");
            // A missing path ends here without cropping.
            if (Utils.isNull(path)) return;
            cropImage(path);
        }
    }

    private void cropImage(String path) {
        File f = new File(path);
        // Requires free space of at least the source file's size before a cropped copy is written.
        if (!sdCard.isAvaiableSpace(f.length())) {
            app.toast(R.string.solrofen_need_more_space);
            return;
        }

        Uri uri = Uri.fromFile(new File(path));
        // A millisecond timestamp gives each crop its own file, e.g. avatar_<millis>.png in the
        // avatar cache directory.
        String dstPath = fileHandler.getCacheDirByType(IFileHandler.CacheDir.AVATAR) + "avatar_" + System.currentTimeMillis() + ".png";
        Uri dstUri = Uri.fromFile(new File(dstPath));

        // Crop delivers its result to this fragment under request code 6709, limited to a 400×400
        // square.
        Crop.of(uri, dstUri).asSquare().withMaxSize(400, 400).start(getActivity(), this);
    }

    void onResultOfCropImage(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The local path is replaced before the upload, so it keeps the new image even if
                // the upload later fails.
                avatarLocalPath = Crop.getOutput(data).getPath();
                refreshAvatar();
            }
        } else {
           // Any non-OK crop result, such as a cancel, reopens the image chooser.
           avatarClick();
        }
    }

    private void refreshAvatar() {
        // Without a network the new local path stays set but nothing is uploaded, and avatarUrl
        // keeps its previous value.
        if (!network.isNetworkAvailable()) {
            app.toast(R.string.solrofen_need_network);
            return;
        }

        // The dialog stays up until closeDialog runs from the upload response; the user may cancel
        // it earlier.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.solrofen_tip_dialog_waiting));
        pDialog.setCancelable(true);
        pDialog.show();

        systemActions.uploadAvatar(avatarLocalPath);
    }


    @Override
    public void showPermissionSetting(int requestType, String actionType, Map<String, String> extras) {

    }

    @Override
    public void getDeviceTraversingResp(DeviceTraversingResult respBody) {

    }

    @Override
    public void uploadAvatarResp(String avatar) {
        // Moves to the UI thread before touching the dialog and views, since the response may come
        // from another thread.
        UiThreadExecutor.runTask(() -> uploadAvatarResp_(avatar));
    }

    @Override
    public void uploadAvatarProgress(int progress) {

    }

    @Override
    public void updateLocaleResp(boolean succ) {

    }

    //在UI 线程中更新头像
    public void uploadAvatarResp_(String avatar) {
        closeDialog();

        // A null avatar means the upload failed; clearing the URL makes next() send an empty
        // string.
        if (avatar == null) {
            app.toast(R.string.solrofen_tips_avatar_upload_failed);
            avatarUrl = "";
            return;
        }

        this.avatarUrl = avatar;
        // On success the cropped local file is shown and avatarUrl holds the server value.
        ivAvatar.load(avatarLocalPath, new ResizeOptions(avatarW, avatarW));
    }

    private void closeDialog() {
        // Skips when the fragment is detached or no dialog is showing; nulling pDialog makes a
        // second call do nothing.
        if (getActivity() != null && pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
