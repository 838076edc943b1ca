/*
 * Lets the user pick one or more images from the device's MediaStore, or take a new photo with the
 * camera app, and returns the chosen file paths to the caller as an activity result. onCreate
 * reads the intent extras and then does one of two things: it launches the camera straight away
 * when "capture_photo" is true, or it sets the layout, which binds the views, adds the all-images
 * fragment and starts a background MediaStore query. The query fills galleryList and folderList on
 * an IO thread, and its result is posted back to the UI thread for the grid. Tapping a folder in
 * the list fragment filters galleryList into imagesInFolder. A selection leaves through
 * sendImageFiles, which returns either an "all_path" array or a single "pic_path" and then
 * finishes the activity.
 */
package me.torrenor.mobilecg.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.SystemActions;
import me.torrenor.mobilecg.actions.interfaces.ISystemActions;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.constant.ImageCellType;
import me.torrenor.mobilecg.events.CallCloseEvent;
import me.torrenor.mobilecg.events.CallSceneInfo;
import me.torrenor.mobilecg.fragment.ImageAllFragment;
import me.torrenor.mobilecg.fragment.ImageListFragment;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.listener.FolderClickListener;
import me.torrenor.mobilecg.listener.NormalCallback;
import me.torrenor.mobilecg.model.ImageCell;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.SDCard;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.ISDCard;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Image choose activity
 */
public class ImageChooseActivity extends BaseActivity {

	/**
	 * Intent extra keys read by injectExtras_; most are also copied, under the same keys, into the
	 * argument bundle of the all-images fragment.
	 */
	public static final String MAX_IMAGE_NUMBER_EXTRA = "max_image_number";
	public static final String IS_GROUP_EXTRA = "is_group";
	public static final String ACTION_TEXT_EXTRA = "action_text";
	public static final String FRONT_CAMERA_EXTRA = "front_camera";
	public static final String IS_SHOW_SELECT_ORDER_EXTRA = "is_show_select_order";
	public static final String NEED_SELECTED_PREVIEW_EXTRA = "need_selected_preview";
	public static final String ROOM_ID_EXTRA = "room_id";
    public static final String NEED_CAMERA_BUTTON_EXTRA = "need_camera";

    /**
     * These defaults apply when the matching extra is absent. needCameraButton also decides
     * whether the grid shows a camera tile and whether stopCamera is called after the views load.
     */
    boolean needCameraButton = true;
    boolean frontCamera = false;

    /**
     * These views are looked up in onViewChanged and stay null until setContentView runs, which
     * never happens in the capture-only path of onCreate.
     */
    TextView txtTitleRight;

    RelativeLayout relativeTitleRight;

    ImageView imgNoMedia;
    
    // Cover shown behind the folder list
    View viewCover;

    ProgressBar progressBar;
    // Max image number
    int maxImageNumber = 6;
    /**
     * For group use, a call-hangup event must carry a matching roomId before the activity
     * finishes.
     */
    boolean isGroup;
    // Text show on "send" button
    String actionText;
    // If show select order
    boolean isShowSelectOrder;
    // If need selected image preview
    boolean needSelectedPreview = false;
    // Current room id
    String roomId;
	
	/**
	 * The first entry is the SD_CARD pseudo-folder covering every image, followed by one entry per
	 * distinct parent directory, sorted by last path segment; null until the background load
	 * finishes.
	 */
	private List<ImageCell> folderList;
	/**
	 * Images of the folder chosen last; empty until a folder is tapped, and it is what the grid's
	 * normal callback shows.
	 */
	private List<ImageCell> imagesInFolder;
	/**
	 * Every MediaStore image, newest _ID first; replaced on each load and read on the UI thread
	 * after the load.
	 */
	private List<ImageCell> galleryList;
    /**
     * Output file of the pending camera request; saved and restored across recreation so the
     * result handler can still find it.
     */
    private String tmpFilePath;
    private FragmentManager fm;
    /**
     * Tells onBackPressed whether the folder list is on top (close it) or the grid is (finish).
     */
    private Fragment currentFragment;
    private ImageAllFragment imageAllFragment;
    private ImageListFragment imageListFragment;

    IFileHandler fileHandler;
    ISDCard sdCard;
    ISystemActions systemActions;
    IEventSender eventSender;
    /**
     * When true the activity exists only to run the camera, so a cancelled capture finishes it.
     */
    private boolean fromCapturePhoto;
    /**
     * Overwritten in onCreate from "image_pick_multi", which defaults to true there; decides
     * between the array and the single-path result.
     */
    private boolean isMulti = false;

    @Override
    public boolean needLogin() {
        return false;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ runs first so that the extras and helper singletons, including eventSender used by
		// afterViewsInjected, are ready before any setContentView call binds the views.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isMulti = intent.getBooleanExtra("image_pick_multi", true);
		if (intent.hasExtra("capture_photo")) {
			fromCapturePhoto = intent.getBooleanExtra("capture_photo", false);
			if (fromCapturePhoto) {
				// The camera is launched only on a fresh start; after recreation the earlier
				// request is still pending, and its result arrives with tmpFilePath restored.
				// Returning here skips setContentView, so no views are bound in this mode.
				if (savedInstanceState == null) captureImageFromCamera();
				return;
			}
		}
        setContentView(R.layout.solrofen_activity_image_choose);
	}

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        init();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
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
        // Back is forwarded by hand only below ECLAIR; on later levels the framework calls
        // onBackPressed itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Listeners are attached only if the views exist, but afterViewsInjected then uses
     * txtTitleRight, relativeTitleRight and progressBar directly, so the layout must contain them.
     */
    public void onViewChanged(Activity hasViews) {
        txtTitleRight = (TextView) hasViews.findViewById(R.id.txt_right);
        relativeTitleRight = (RelativeLayout) hasViews.findViewById(R.id.relative_title_right);
        imgNoMedia = (ImageView) hasViews.findViewById(R.id.imgNoMedia);
        viewCover = hasViews.findViewById(R.id.view_cover);
        progressBar = (ProgressBar) hasViews.findViewById(R.id.progress_bar);
        if (relativeTitleRight != null) {
            relativeTitleRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnActionSendClick();
                }
            });
        }
        View backView = hasViews.findViewById(R.id.txt_icon_back);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnActionBackClick();
                }
            });
        }
        afterViewsInjected();
    }

    /**
     * Each field changes only when its key is present, so absent keys keep the initialiser
     * defaults (6 images, camera button on, rear camera). isMulti is not read here.
     */
    private void injectExtras_() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(MAX_IMAGE_NUMBER_EXTRA)) {
                maxImageNumber = extras.getInt(MAX_IMAGE_NUMBER_EXTRA);
            }
            if (extras.containsKey(IS_GROUP_EXTRA)) {
                isGroup = extras.getBoolean(IS_GROUP_EXTRA);
            }
            if (extras.containsKey(ACTION_TEXT_EXTRA)) {
                actionText = extras.getString(ACTION_TEXT_EXTRA);
            }
            if (extras.containsKey(FRONT_CAMERA_EXTRA)) {
                frontCamera = extras.getBoolean(FRONT_CAMERA_EXTRA);
            }
            if (extras.containsKey(IS_SHOW_SELECT_ORDER_EXTRA)) {
                isShowSelectOrder = extras.getBoolean(IS_SHOW_SELECT_ORDER_EXTRA);
            }
            if (extras.containsKey(NEED_SELECTED_PREVIEW_EXTRA)) {
                needSelectedPreview = extras.getBoolean(NEED_SELECTED_PREVIEW_EXTRA);
            }
            if (extras.containsKey(ROOM_ID_EXTRA)) {
                roomId = extras.getString(ROOM_ID_EXTRA);
            }
            if (extras.containsKey(NEED_CAMERA_BUTTON_EXTRA)) {
                needCameraButton = extras.getBoolean(NEED_CAMERA_BUTTON_EXTRA);
            }
        }
    }

    /**
     * Re-reading the extras updates the fields, but the fragment keeps the arguments it got when
     * it was created.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Order: register for events, hide and disable the send controls until a selection exists, add
     * the grid fragment, then start the background load that fills it.
     */
    void afterViewsInjected() {
        eventSender.register(this);
        showOrHideSendButton(false);
        txtTitleRight.setVisibility(View.VISIBLE);
        String s;
        // Falls back to the default send label when no action text was given; the fragment bundle
        // applies the same fallback.
        if (Utils.isNull(actionText)) {
            s = getString(R.string.solrofen_image_title_send);
        }else {
            s = actionText;
        }
        txtTitleRight.setText(s);
        txtTitleRight.setTextColor(getResources().getColorStateList(R.color.solrofen_selector_color_next));
        // The grid's select callback enables these once the selected count is non-zero.
        txtTitleRight.setEnabled(false);
        relativeTitleRight.setEnabled(false);

        setTitleText(R.string.solrofen_image_folder_all);

        progressBar.setVisibility(View.VISIBLE);
        fm = getSupportFragmentManager();
        initImageAllFragment();
        currentFragment = imageAllFragment;
        addNewFragment(imageAllFragment, R.id.frame_container, "image_all");

        loadImagesInBackground();
        if (needCameraButton) cameraHandler.stopCamera(null);
    }

    void btnActionBackClick() {
        onBackPressed();
    }

    /**
     * sendImageFiles finishes the activity when paths is non-null; resetChoosedItems then clears
     * the selected flags either way, which needs galleryList to be loaded.
     */
    void btnActionSendClick() {
        if (imageAllFragment != null) {
            String[] paths = imageAllFragment.getSelectedImagePaths();
            sendImageFiles(paths, false);
            resetChoosedItems();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 504 is the request code that captureImageFromCamera uses; 518 means send the current
        // selection when the result is OK. Other codes are ignored.
        switch (requestCode) {
            case 504:
                onResultOfCamera(resultCode);
                break;
            case 518:
                onResultOfImageSend(resultCode, data);
                break;
        }
    }

    /**
     * Null paths send nothing and leave the activity open. In single-pick mode the array must hold
     * at least one path, since only paths[0] is read.
     */
    private void sendImageFiles(String[] paths, boolean isFromCamera) {
        if (paths != null) {
            Intent data = new Intent();
            if (isMulti) {
                data.putExtra("all_path", paths);
            }else {
                data.putExtra("pic_path", paths[0]);
            }
            data.putExtra("is_from_camera", isFromCamera);
            setResult(RESULT_OK, data);
            finish();
            System.gc();
        }
    }

    /**
     * Helpers come from their singleton accessors; eventSender must be set before
     * afterViewsInjected registers this activity.
     */
    private void init() {
        sdCard = SDCard.getInstance();
        fileHandler = FileHandler.getInstance_(this);
        systemActions = SystemActions.getInstance_(this, this);
        eventSender = EventSender.getInstance_();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in afterViewsInjected.
        eventSender.unregister(this);
    }

    private void initImageAllFragment() {
        // Ensures the grid's normal callback always has a list to show, even before any folder is
        // chosen.
        if (imagesInFolder == null) {
            imagesInFolder = new ArrayList<>();
        }
        imageAllFragment = new ImageAllFragment();
        imageAllFragment.setNeedCamera(needCameraButton);
        imageAllFragment.setNeedSelectedPreview(needSelectedPreview);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_multi", isMulti);
        bundle.putInt(MAX_IMAGE_NUMBER_EXTRA, maxImageNumber);
        bundle.putBoolean(IS_SHOW_SELECT_ORDER_EXTRA, isShowSelectOrder);
        bundle.putBoolean(IS_GROUP_EXTRA, isGroup);
        bundle.putString(ROOM_ID_EXTRA, roomId);
        bundle.putString(ACTION_TEXT_EXTRA, Utils.isNull(actionText) ? getString(R.string.solrofen_image_title_send) : actionText);
        imageAllFragment.setArguments(bundle);
        // This callback reshows imagesInFolder, which is empty until a folder is picked; the full
        // gallery reaches the grid through loadImagesResult_ instead.
        imageAllFragment.setNormalCallback(new NormalCallback() {
            @Override
            public void onCallback() {
                if (imageAllFragment != null) {
                    imageAllFragment.showAllImages(imagesInFolder);
                }
            }
        });
        imageAllFragment.setSelectCallback(new ImageAllFragment.SelectStatusCallback() {
            @Override
            public void onSelectChange(int totalSeleted) {
                boolean b = totalSeleted != 0;
                txtTitleRight.setEnabled(b);
                relativeTitleRight.setEnabled(b);
            }
        });
        imageAllFragment.setCameraClickCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastDoubleClick drops rapid repeat taps so the camera or folder list is not
                // opened twice.
                if (!Utils.isFastDoubleClick()) {
                    captureImageFromCamera();
                }
            }
        });
        imageAllFragment.setAlbumClickCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    showAllFolders();
                }
            }
        });
    }

    /**
     * Capture image from camera
     */
    private void captureImageFromCamera() {
        // The name is "cg_pic_" plus the current epoch milliseconds, e.g. a time of 1500 gives
        // "cg_pic_1500.jpg" in the camera album folder. The path is fixed before launch so
        // onResultOfCamera can check the file afterwards.
        tmpFilePath = fileHandler.getCameraAlbumFolder() + File.separator + "cg_pic_" + System.currentTimeMillis() + ".jpg";
        File tmpFile = new File(tmpFilePath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // These front-camera extras are hints; a camera app may ignore them.
        if (frontCamera) {
            intent.putExtra("camerasensortype", 2); // 自拍模式
            intent.putExtra("android.intent.extras.CAMERA_FACING",
                    android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
        // Request code 504 routes the result to onResultOfCamera.
        startActivityForResult(intent, 504);
    }

    /**
     * A tap on a folder row switches the grid to that folder's images.
     */
    private FolderClickListener folderListener = new FolderClickListener() {
        @Override
        public void onItemClick(int position, String path, String name) {
            switchToAllImages(position, path, name);
        }
    };

    /**
     * The send button is visible only when isShow is true and the activity is in multi-pick mode;
     * single-pick keeps it invisible.
     */
    private void showOrHideSendButton(boolean isShow) {
        if (!isShow) {
            relativeTitleRight.setVisibility(View.INVISIBLE);
        }else {
            relativeTitleRight.setVisibility(View.VISIBLE);
            if (!isMulti) {
                relativeTitleRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void switchToAllImages(int position, String path, String name) {
        showOrHideSendButton(true);
        List<ImageCell> tmps = new ArrayList<ImageCell>();
        // Example with path "/x/Cam": "/x/Cam/a.jpg" starts with it and has its last "/" at index
        // 6, equal to the path length 6, so it is kept; "/x/Camera/b.jpg" has its last "/" at 9
        // and is dropped. Needs galleryList loaded.
        for (ImageCell cell : galleryList) {
            String cellPath = cell.getPath();
            if (Utils.isNull(cellPath)) {
                continue;
            }
            // The same parent-directory match as getFolderImageCell is used here, so the images
            // listed agree with the thumbnails and counts built there. The SD_CARD entry keeps
            // every cell that has a path.
            if ((cellPath.startsWith(path) && cellPath.lastIndexOf("/") == path.length()) || path.equals(Constant.SD_CARD)) {
                tmps.add(cell);
            }
        }
        imagesInFolder = tmps;
        // The folder list is popped before the grid is refreshed, and the title becomes the
        // folder's display name.
        removeFolderList();
        imageAllFragment.showAllImages(imagesInFolder);
        setTitleText(name);
    }

    /**
     * Nothing happens when a fragment with this tag is already present, so repeated calls add no
     * duplicates. Each add goes on the back stack, which lets removeFolderList undo it with
     * popBackStack. commitAllowingStateLoss also commits after state is saved, and any exception
     * is only logged.
     */
    private void addNewFragment(Fragment fragment, int parentId, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack(null);
            try {
                if (!fragment.isAdded()) {
                    ft.add(parentId, fragment, tag);
                }
                ft.commitAllowingStateLoss();
            }catch (Exception e) {
                Utils.debugFormat("ImageChooseActivity addNewFragment exception %s", e.getMessage());
            }
        }
    }

    /**
     * On receive a PPT message of command type 1, then finish self
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePPTMessage(CallSceneInfo callSceneInfo) {
        // Command types other than 1 are ignored.
        switch (callSceneInfo.getCommandType()) {
            case 1: {
                finish();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCallHangup(CallCloseEvent callCloseEvent) {
        // Acts only when needSelectedPreview is set; in group mode the event's room id must equal
        // roomId, otherwise the mismatch is only logged.
        if (needSelectedPreview) {
            if (isGroup) {
                boolean isSameRoute = isSameRoomId(callCloseEvent.getRoomId(), roomId);
                if (isSameRoute) {
                    finish();
                }else {
                    Utils.debug("RoomId is not match");
                }
            }else {
                finish();
            }
        }
    }

    private boolean isSameRoomId(String roomIdA, String roomIdB) {
        // Null-safe comparison: a null first id gives false, even when both are null.
        return roomIdA != null ? roomIdA.equals(roomIdB) : false;
    }

    void loadImagesInBackground() {
        // The MediaStore query runs on an IO thread; loadImagesResult moves its result back to the
        // UI thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadImagesInBackground_();
            }
        }, BackgroundExecutor.ThreadType.IO);
    }

    void loadImagesInBackground_() {
        // doLoadImages also replaces galleryList and folderList as a side effect.
        List<ImageCell> datas = doLoadImages();
        loadImagesResult(datas);
    }

    private List<ImageCell> doLoadImages() {
        return getGalleryPhotos();
    }

    void loadImagesResult(final List<ImageCell> result) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                loadImagesResult_(result);
            }
        });
    }

    void loadImagesResult_(List<ImageCell> result) {
        checkImageStatus(result.size());
        progressBar.setVisibility(View.GONE);
        imgNoMedia.setVisibility(View.GONE);
        // The result is the galleryList object itself, so the grid shows every image, and this
        // list is the one resetChoosedItems later clears.
        showAllImages(result);
        showOrHideSendButton(true);
    }

    private void showAllImages(List<ImageCell> result) {
        if (imageAllFragment != null) {
            imageAllFragment.showAllImages(result);
        }
    }

    /**
     * The list fragment is created once and reused. Its callback shows folderList, which is still
     * null if the load has not finished.
     */
    private void showAllFolders() {
        showOrHideCover(true);
        if (imageListFragment == null) {
            imageListFragment = new ImageListFragment();
            imageListFragment.setListener(folderListener);
            imageListFragment.setNormalCallback(new NormalCallback() {
                @Override
                public void onCallback() {
                    if (imageListFragment != null) {
                        imageListFragment.showAllFolders(folderList);
                    }
                }
            });
        }
        addNewFragment(imageListFragment, R.id.frame_folder, "image_list");
        // currentFragment is set even when addNewFragment skipped an already-present fragment.
        currentFragment = imageListFragment;
    }

    /**
     * The cover has a click listener only while it is visible; tapping it closes the folder list,
     * and hiding the cover removes the listener.
     */
    private void showOrHideCover(boolean isShow) {
        viewCover.setVisibility(isShow ? View.VISIBLE : View.GONE);
        viewCover.setOnClickListener(isShow ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFolderList();
            }
        } : null);
    }

    /**
     * FOR CHECK IMAGE STATUS
     */
    private void checkImageStatus(int size) {
        if (size < 1) {
            imgNoMedia.setVisibility(View.VISIBLE);
        }else {
            imgNoMedia.setVisibility(View.GONE);
        }
    }

    /**
     *
     * Following the folder sort order.
     */
    private List<ImageCell> getGalleryPhotos() {
        // Queries external storage, or internal storage when no SD card is available. Only rows
        // with SIZE > 0 are read, ordered by _ID descending. Failures are logged, and the folders
        // are then built from whatever rows were read.
        galleryList = new ArrayList<ImageCell>();
        try
        {
            final String[] columns = { MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID };
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (!sdCard.isSdcardAvaliable()) {
                uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            Cursor imagecursor = getContentResolver().query(uri, columns, MediaStore.Images.Media.SIZE + " > 0", null, MediaStore.Images.Media._ID + " desc");
            if (imagecursor != null) {
                while (imagecursor.moveToNext())
                {
                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int id = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
                    // Each cell takes its path from DATA and its id from _ID, has type IMAGE and
                    // starts unselected.
                    galleryList.add(new ImageCell(imagecursor.getString(dataColumnIndex),null, null, ImageCellType.IMAGE, false, 0, imagecursor.getLong(id), 0L, 0));
                }
                imagecursor.close();
            }

        } catch (Exception e)
        {
            Utils.debug("getGalleryPhotos : " + e.toString());
            e.printStackTrace();
        }

        folderList = new ArrayList<ImageCell>();
        ArrayList<String> paths = new ArrayList<String>();
        for (ImageCell cell : galleryList) {
            String path = cell.getPath();
            if (Utils.isNull(path)) {
                continue;
            }
            // The parent directory is the text before the last "/", e.g. "/x/Cam/a.jpg" gives
            // "/x/Cam"; paths without a "/" add no folder.
            if (path.contains("/")) {
                paths.add(path.substring(0, path.lastIndexOf("/")));
            }
        }
        // The HashSet removes duplicate directories; the sort then fixes the order that the set
        // lost.
        HashSet<String> hs = new HashSet<String>();
        hs.addAll(paths);
        paths.clear();
        paths.addAll(hs);
        Collections.sort(paths, strComparator);
        StringBuilder thumbsBuffer = new StringBuilder();
        StringBuilder thumbIdsBuffer = new StringBuilder();
        int size = galleryList.size();
        // Up to three of the newest images become thumbnails of the SD_CARD entry, each followed
        // by a comma, e.g. two images give "p1,p2," and ids "11,12,". Its size is the total image
        // count.
        for (int i = 0; i < (size < 3 ? size : 3); i ++) {
            ImageCell cell = galleryList.get(i);
            thumbsBuffer.append(cell.getPath()).append(",");
            thumbIdsBuffer.append(cell.getId()).append(",");
        }
        String thumbs = thumbsBuffer.toString();
        String thumbIds = thumbIdsBuffer.toString();
        // The SD_CARD entry is added first so it heads the folder list.
        folderList.add(new ImageCell(Constant.SD_CARD, thumbs, thumbIds, ImageCellType.FOLDER, false, 0, 0L, 0L, size));
        for (String data : paths) {
            folderList.add(getFolderImageCell(data));
        }

        return galleryList;
    }

    /**
     * Because galleryList is newest first, the thumbnails are the folder's three newest matches,
     * while the image count comes from a disk listing rather than from MediaStore.
     */
    private ImageCell getFolderImageCell(String path) {
        StringBuilder thumbsBuffer = new StringBuilder();
        StringBuilder thumbIdsBuffer = new StringBuilder();
        int count = 0;
        for (int i = 0; i < galleryList.size(); i ++) {
            ImageCell cell = galleryList.get(i);
            String cpath = cell.getPath();
            if (Utils.isNull(cpath)) {
                continue;
            }
            // Matching uses an exact parent-directory check, so a folder path that is a prefix of
            // another, such as "/x/Cam" and "/x/Camera", picks up only its own images. The loop
            // stops after three thumbnails.
            if (cpath.startsWith(path) && cpath.lastIndexOf("/") == path.length()) {
                thumbsBuffer.append(cpath).append(",");
                thumbIdsBuffer.append(cell.getId()).append(",");
                count++;
                if (count == 3) {
                    break;
                }
            }
        }
        String thumbs = thumbsBuffer.toString();
        String thumbIds = thumbIdsBuffer.toString();

        File file = new File(path);
        long modify = 0;
        int size = 0;
        // A missing directory keeps the modification time and count at 0.
        if (file != null && file.exists()) {
            modify = file.lastModified();
            File[] files = file.listFiles();
            size = filterImageSize(files);
        }
        return new ImageCell(path, thumbs, thumbIds, ImageCellType.FOLDER, false, 0, 0L, modify, size);
    }

    /**
     * Counts plain files whose names end in lowercase ".jpg", ".jpeg" or ".png", so "A.JPG" is not
     * counted; a null listing gives 0.
     */
    private int filterImageSize(File[] files) {
        int size = 0;
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String name = file.getName();
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                        size++;
                    }
                }
            }
        }
        return size;
    }

    /**
     * Compares only the last segment, with its leading "/", ignoring case, e.g. "/a/Camera" vs
     * "/b/alpha" compares "/Camera" with "/alpha", so "/alpha" sorts first. Every input has a "/",
     * which the filter in getGalleryPhotos guarantees.
     */
    private Comparator<String> strComparator =  new Comparator<String>(){
        @Override
        public int compare(String lhs, String rhs) {
            String str1 = lhs.substring(lhs.lastIndexOf("/"));
            String str2 = rhs.substring(rhs.lastIndexOf("/"));
            return str1.compareToIgnoreCase(str2);
        }
    };

    /**
     * RESULT_OK re-runs the send path with the grid's current selection; other codes do nothing.
     */
    void onResultOfImageSend(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            btnActionSendClick();
        }
    }

    void onResultOfCamera(int resultCode){
        languageUtils.initContextLocale(true);
        switch (resultCode) {
            case RESULT_OK: {
                // Success needs both a recorded path and the file on disk; otherwise a toast is
                // shown and the activity stays open.
                if (Utils.isNull(tmpFilePath) || !new File(tmpFilePath).exists()) {
                    mApp.toast(R.string.solrofen_tips_image_capture_save_fail);
                    break;
                }
                sendImageFiles(new String[]{tmpFilePath}, true);
                break;
            }
            default: {
                // Any other result code deletes the temporary file and clears its path; in
                // capture-only mode the activity then finishes.
                deleteFileInbackground();
                if (fromCapturePhoto) {
                    finish();
                }
            }
        }
    }

    /**
     * Delete the temporary captured file
     */
    private void deleteFileInbackground() {
        systemActions.deleteFile(tmpFilePath);
        // Clearing the path stops a later result from pointing at the deleted file.
        tmpFilePath = "";
    }

    /**
     * Reset the choosed items
     */
    private void resetChoosedItems() {
        // Marks every cell unselected and writes the same object back, then resets the grid's
        // selected count to zero.
        int size = galleryList.size();
        for (int i = 0; i < size; i ++) {
            ImageCell data = galleryList.get(i);
            data.setSeleted(false);
            galleryList.set(i, data);
        }
        if (imageAllFragment != null) {
            imageAllFragment.changeChoosedCount(0);
        }
    }

    /**
     * Remove the folder list fragment
     */
    private void removeFolderList() {
        // Pops the folder list that showAllFolders added, and points currentFragment back at the
        // grid so the next back press finishes.
        showOrHideCover(false);
        fm.popBackStack();
        currentFragment = imageAllFragment;
    }
    
    @Override
    public void onBackPressed() {
        // With the folder list on top, back closes it; every other branch ends in finishThem.
        if (currentFragment instanceof ImageListFragment) {
            removeFolderList();
        }else {
            if (galleryList == null) {
                finishThem();
                return;
            }
            if (galleryList.size() < 1) {
                finishThem();
            }else {
                finishThem();
            }
        }
    }

    private void finishThem() {
        // The list fragment reference is dropped before finishing, so a new one would be created
        // if the folder list were opened again.
        imageListFragment = null;
        System.gc();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The temp path is saved so a camera result arriving after recreation can still find the
        // file; onRestoreInstanceState reads it back.
        outState.putString("pic_temp_path", tmpFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        tmpFilePath = savedInstanceState.getString("pic_temp_path");
    }

}
