/*
 * Lets the user pick images from a grid gallery, either one image that is returned straight to the
 * host activity or several that are counted, previewed and optionally cropped. Arguments and
 * shared singletons are loaded in onCreate, and the grid adapter is wired up once the view exists.
 * In multi-pick mode with the selected preview turned on, a horizontal strip mirrors the grid's
 * selection, and drags, swipes and crop results in the strip are pushed back to the grid adapter.
 * Host callbacks and the camera and preview flags are read when the view is created, so the host
 * should set them before then.
 */
package me.torrenor.mobilecg.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.ImagePreviewActivity;
import me.torrenor.mobilecg.adapter.ImageGridAdapter;
import me.torrenor.mobilecg.adapter.SelectedImageAdapter;
import me.torrenor.mobilecg.constant.ImageCellType;
import me.torrenor.mobilecg.constant.PreviewType;
import me.torrenor.mobilecg.helper.SelectedImageItemTouchHelperCallBack;
import me.torrenor.mobilecg.listener.ImageCountCallback;
import me.torrenor.mobilecg.listener.NormalCallback;
import me.torrenor.mobilecg.model.ImageCell;
import me.torrenor.mobilecg.util.AnimUtils;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.SDCard;
import me.torrenor.mobilecg.util.interfaces.IAnimUtils;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.ISDCard;
import me.torrenor.mobilecg.views.crop.Crop;

/**
 * The camera, album, normal and select callbacks and the needSelectedPreview flag are only read in
 * viewCreated, so setting them after the view exists has no effect on the wiring. needCamera is
 * read on each showAllImages call.
 */
public class ImageAllFragment extends BaseFragment {

    MainApp app;

    GridView gridGallery;
    Button btnAlbum;
    TextView txtChoosed;
    Button btnPreview;
    ImageGridAdapter adapter;
    SelectedImageAdapter selectedImageAdapter;
    ISDCard sdCard;
    IFileHandler fileHandler;
    IAnimUtils animUtils;
    RecyclerView selectedImageRecyclerView;
    View selectedImageShadow;

    /**
     * These fields are filled from the fragment arguments by injectFragmentArguments_, and each
     * keeps its default when its key is absent; for example maxImageNumber stays 0.
     */
    boolean isShowSelectOrder;
    boolean isMulti = false;
    String roomId;
    boolean isGroup;
    String actionText;
    int maxImageNumber;

    private View.OnClickListener cameraClickCallback;
    private NormalCallback normalCallback;
    private View.OnClickListener albumClickCallback;
    private SelectStatusCallback selectCallback;
    private boolean needCamera = false;
    private boolean needSelectedPreview = false;


    public ImageAllFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments and singletons are loaded before the superclass onCreate runs, so the adapter
        // exists by the time onViewCreated calls viewCreated, which uses it without a null check.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private View contentView_;

    /**
     * Lookups go through the stored content view, so this returns null before onCreateView and
     * after onDestroyView, which is why onViewChanged null-checks each view before adding a
     * listener.
     */
    public View findViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is used if it supplies one; otherwise the gallery layout is inflated
        // without being attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.solrofen_fragment_image_all, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }


    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChanged();
    }

    /**
     * Binds the views and their click listeners, then hands off to viewCreated. viewCreated and
     * showOrHideBottom use gridGallery, txtChoosed and btnPreview directly, so the layout must
     * contain them.
     */
    public void onViewChanged() {
        selectedImageShadow = findViewById(R.id.shadow_selected_images);
        btnPreview = (Button) findViewById(R.id.btn_preview);
        txtChoosed = (TextView) findViewById(R.id.txt_choosed);
        gridGallery = (GridView) findViewById(R.id.gridGallery);
        btnAlbum = (Button) findViewById(R.id.btn_album);
        selectedImageRecyclerView = (RecyclerView) findViewById(R.id.recycler_selected_images);

        if (btnPreview != null) {
            btnPreview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    btnPreviewClick();
                }
            });
        }

        if (btnAlbum != null) {
            btnAlbum.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    btnAlbumClick();
                }
            });
        }

        if (gridGallery != null) {
            gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    gridGallery(position);
                }
            });
        }

        viewCreated();
    }

    public static final String IS_GROUP_ARG = "is_group";

    public static final String IS_MULTI_ARG = "is_multi";

    public static final String MAX_IMAGE_NUMBER_ARG = "max_image_number";

    public static final String ROOM_ID_ARG = "room_id";

    public static final String IS_SHOW_SELECT_ORDER_ARG = "is_show_select_order";

    public static final String ACTION_TEXT_ARG = "action_text";

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(IS_SHOW_SELECT_ORDER_ARG)) {
                isShowSelectOrder = args_.getBoolean(IS_SHOW_SELECT_ORDER_ARG);
            }
            if (args_.containsKey(IS_MULTI_ARG)) {
                isMulti = args_.getBoolean(IS_MULTI_ARG);
            }
            if (args_.containsKey(ROOM_ID_ARG)) {
                roomId = args_.getString(ROOM_ID_ARG);
            }
            if (args_.containsKey(IS_GROUP_ARG)) {
                isGroup = args_.getBoolean(IS_GROUP_ARG);
            }
            if (args_.containsKey(ACTION_TEXT_ARG)) {
                actionText = args_.getString(ACTION_TEXT_ARG);
            }
            if (args_.containsKey(MAX_IMAGE_NUMBER_ARG)) {
                maxImageNumber = args_.getInt(MAX_IMAGE_NUMBER_ARG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 6709 is handled here, and it is sent to the crop-result handler. Any
        // other request code is ignored.
        switch (requestCode) {
            case 6709:
                onActivityCropResult(resultCode, data);
                break;
        }
    }

    void viewCreated() {
        showOrHideBottom();
        // Every count the adapter reports goes through changeChoosedCount, which keeps the counter
        // label, the enabled state of the preview button and the select callback in step with the
        // adapter.
        adapter.init(gridGallery, new ImageCountCallback() {
            @Override
            public void onImageCount(int count) {
                changeChoosedCount(count);
            }
        }, cameraClickCallback, true);
        adapter.setMultiplePick(isMulti, isShowSelectOrder, maxImageNumber);
        // The selected strip is wired only when needSelectedPreview was set before the view was
        // created.
        if (needSelectedPreview) {
            initSelectedImageRecyclerView();
        }
        gridGallery.setAdapter(adapter);
        // The normal callback runs last, after the adapter is attached to the grid, so the host
        // can start loading images into it.
        if (normalCallback != null) {
            normalCallback.onCallback();
        }
    }

    private void init() {
        app = MainApp.getInstance();
        sdCard = SDCard.getInstance();
        fileHandler = FileHandler.getInstance_(getContext());
        animUtils = AnimUtils.getInstance_(getContext());
        adapter = ImageGridAdapter.getInstance_(getContext());
        selectedImageAdapter = SelectedImageAdapter.getInstance_(getContext());
    }

    /**
     * Keeps the grid and the strip in sync in both directions. A grid tap that adds a cell appends
     * it to the strip, shows the strip and scrolls to the new last item. A swipe-dismiss in the
     * strip clears that selection in the grid, and a drag in the strip reorders the grid's
     * selection list.
     */
    void initSelectedImageRecyclerView() {
        this.adapter.setImageItemClickListener(new ImageGridAdapter.ImageItemClickListener() {
            @Override
            public void onImageItemClick(ImageCell cell, boolean isAdd) {
                if (isAdd) {
                    selectedImageAdapter.addData(cell);
                    if (selectedImageRecyclerView != null) {
                        selectedImageRecyclerView.setVisibility(View.VISIBLE);
                        selectedImageShadow.setVisibility(View.VISIBLE);
                        selectedImageRecyclerView.bringToFront();
                        selectedImageRecyclerView.scrollToPosition(selectedImageAdapter.getItemCount() - 1);
                    }
                } else {
                    selectedImageAdapter.deleteData(cell);
                }
            }
        });
        ItemTouchHelper.Callback callback = new SelectedImageItemTouchHelperCallBack(this.selectedImageAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(selectedImageRecyclerView);
        selectedImageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.selectedImageAdapter.init(selectedImageRecyclerView, new SelectedImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(ImageCell image) {
                cropImage(image.getPath());
            }
        });
        this.selectedImageAdapter.setOnItemDismissListener(new SelectedImageAdapter.OnItemDismissListener() {
            @Override
            public void onItemDismiss(int position) {
                adapter.dismissSelect(position);
            }
        });
        this.selectedImageAdapter.setOnItemMoveListener(new SelectedImageAdapter.OnItemMoveListener() {
            @Override
            public void onItemMove(int fromPos, int toPos) {
                adapter.moveSelected(fromPos, toPos);
            }
        });
        this.selectedImageAdapter.setOnItemAnimationListener(new SelectedImageAdapter.OnItemAnimationListener() {
            @Override
            public void onItemAnimationEnd() {
                // The strip is hidden only after the removal animation ends with no items left,
                // and only then, so the last item can finish animating out before the grid is laid
                // out again to fill the freed space.
                if (selectedImageAdapter.getItemCount() == 0) {
                    if (selectedImageRecyclerView != null) {
                        selectedImageRecyclerView.setVisibility(View.GONE);
                        selectedImageShadow.setVisibility(View.GONE);
                        gridGallery.requestLayout();
                    }
                }
            }
        });
        selectedImageRecyclerView.setAdapter(this.selectedImageAdapter);
    }

    /**
     * Refuses to crop when the free space is smaller than the source file's size. Otherwise the
     * crop is written to a new name such as presentation_image_<millis>.png in the image cache
     * directory. That directory string is joined to the name without adding a separator.
     */
    private void cropImage(String path) {
        File f = new File(path);
        if (!sdCard.isAvaiableSpace(f.length())) {
            app.toast(R.string.solrofen_need_more_space);
        } else {
            Uri uri = Uri.fromFile(new File(path));
            String dstPath = fileHandler.getCacheDirByType(IFileHandler.CacheDir.IMAGE) + "presentation_image_" + System.currentTimeMillis() + ".png";
            Uri dstUri = Uri.fromFile(new File(dstPath));
            Crop.of(uri, dstUri).slideCropStart(getActivity(), ImageAllFragment.this);
        }
    }

    public void setNeedCamera(boolean needCamera) {
        this.needCamera = needCamera;
    }

    public void setAlbumClickCallback(View.OnClickListener albumClickCallback) {
        this.albumClickCallback = albumClickCallback;
    }

    public void setCameraClickCallback(View.OnClickListener cameraClickCallback) {
        this.cameraClickCallback = cameraClickCallback;
    }

    public void setNormalCallback(NormalCallback normalCallback) {
        this.normalCallback = normalCallback;
    }

    public void setSelectCallback(SelectStatusCallback callback) {
        this.selectCallback = callback;
    }

    /**
     * Does nothing if called before onCreate has created the adapter. With needCamera set, a
     * CAMERA cell is inserted at index 0 of the caller's own list, so that list is changed as a
     * side effect.
     */
    public void showAllImages(List<ImageCell> result) {
        if (adapter != null) {
            if (needCamera) {
                result.add(0, new ImageCell(null, null, null, ImageCellType.CAMERA, false, 0, 0L, 0L, 0));
            }
            adapter.addAll(result);
        }
    }

    public void clearAllImages() {
        // Needs the adapter created in onCreate. After clearing the adapter, this asks the runtime
        // for a garbage collection to release the image data.
        adapter.clearAll();
        System.gc();
    }

    private void showOrHideBottom() {
        // The counter and the preview button appear only in multi-pick mode, and the counter then
        // starts at 0 out of the maximum.
        txtChoosed.setVisibility(isMulti ? View.VISIBLE : View.GONE);
        btnPreview.setVisibility(isMulti ? View.VISIBLE : View.GONE);
        if(isMulti) {
            changeChoosedCount(0);
        }
    }

    /**
     * For example, count 3 with maxImageNumber 9 shows "3/9" and enables preview. A count of 0
     * disables preview, so it cannot be opened with nothing selected.
     */
    public void changeChoosedCount(int count) {
        txtChoosed.setText(count + "/" + maxImageNumber);
        btnPreview.setEnabled(count == 0 ? false : true);
        if (selectCallback != null) {
            selectCallback.onSelectChange(count);
        }
    }

    void btnPreviewClick() {
        // A null result means nothing is selected, and getSelectedImagePaths has already shown a
        // toast.
        String paths[] = getSelectedImagePaths();
        if (paths == null) {
            return;
        }
        StringBuilder buffer = new StringBuilder();
        for (String p : paths) {
            // Each path is followed by a semicolon, trailing one included. For example, /a.jpg and
            // /b.jpg become "/a.jpg;/b.jpg;".
            buffer.append(p).append(";");
        }
        String pathStr = buffer.toString();
        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        intent.putExtra("preview_type", PreviewType.LOCAL);
        intent.putExtra("pic_url", pathStr);
        intent.putExtra("action_text", actionText);
        intent.putExtra("need_selected_preview", needSelectedPreview);
        intent.putExtra("room_id", roomId);
        intent.putExtra("is_group", isGroup);
        // The preview is opened through animUtils with request code 518. onActivityResult does not
        // handle that code.
        animUtils.openActivity(intent, 518);
    }

    void btnAlbumClick() {
        if (albumClickCallback != null) {
            albumClickCallback.onClick(btnAlbum);
        }
    }

    /**
     * With the selected preview on, the strip's list is used, so the order follows any drag
     * reordering. Otherwise the grid adapter's list is used. An empty selection shows a toast and
     * returns null rather than an empty array.
     */
    public String[] getSelectedImagePaths() {
        List<String> selected;
        if (needSelectedPreview) {
            selected = selectedImageAdapter.getAllChoosedImage();
        } else {
            selected = adapter.getAllChoosedImage();
        }
        String[] allPath = null;
        if (selected.size() < 1) {
            app.toast(R.string.solrofen_need_at_least_one);
        } else {
            allPath = new String[selected.size()];
            for (int i = 0; i < allPath.length; i++) {
                allPath[i] = selected.get(i);
            }
        }

        return allPath;
    }

    /**
     * Cells with a null or empty path, missing files and zero-length files are ignored. In
     * multi-pick mode this handler does nothing on a tap.
     */
    void gridGallery(int position) {
        ImageCell item = adapter.getItem(position);
        if (!TextUtils.isEmpty(item.getPath())) {
            File f = new File(item.getPath());
            if (f.exists() && f.length() >= 1) { // check if image file exists and is valid
                if (isMulti) {
                    // doNothing
                } else {
                    // In single-pick mode the absolute path is returned to the host activity under
                    // "pic_path" with RESULT_OK, and that activity is finished.
                    Intent data = (new Intent()).putExtra("pic_path", f.getAbsolutePath());
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                    System.gc();
                }
            }
        }
    }

    public boolean isNeedSelectedPreviewRecyclerView() {
        return needSelectedPreview;
    }

    public void setNeedSelectedPreview(boolean needSelectedPreviewRecyclerView) {
        this.needSelectedPreview = needSelectedPreviewRecyclerView;
    }

    public void refreshSelectedPreview(String path) {
        selectedImageAdapter.updateData(path);
    }

    /**
     * RESULT_OK replaces the strip entry with the cropped output path. RESULT_CANCELED with
     * is_file_delete set removes the cropped image from the strip, cancels it in the grid and
     * recounts from the strip size.
     */
    void onActivityCropResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                String path = Crop.getOutput(data).getPath();
                refreshSelectedPreview(path);
                break;
            case Activity.RESULT_CANCELED:
                if (data != null) {
                    boolean isDelete = data.getBooleanExtra("is_file_delete", false);
                    if (isDelete) {
                        ImageCell image = selectedImageAdapter.getCropImage();
                        if (image != null) {
                            selectedImageAdapter.deleteData(image);
                            // The grid keeps two lists, so the image's id is looked up in both.
                            // The position in the final selected list and the position in the full
                            // data list are both passed to doItemCancel.
                            int selectedPos = adapter.getItemPositionInFinalDatas(image.getId());
                            int dataPos = adapter.getItemPositionInDatas(image.getId());
                            adapter.doItemCancel(dataPos, selectedPos);
                            changeChoosedCount(selectedImageAdapter.getItemCount());
                        }
                    }
                }
            default:
                break;
        }
    }

    /**
     * Implemented by the host to hear each new selection count passed through changeChoosedCount,
     * including the 0 set when multi-pick mode starts.
     */
    public interface SelectStatusCallback {
        void onSelectChange(int count);
    }
}
