/*
 * A grid cell that shows either a folder or a single image. A folder shows its name and up to
 * three stacked thumbnails. An image can carry a selection cover and a count badge. build() runs
 * the constructor, which fetches the image utility, then calls onFinishInflate, which inflates the
 * layout once and looks up the child views; bind() uses those views, so it must come after. bind()
 * picks the folder or image path by cell type. The image path records the load state through a
 * callback, which getImageLoadState() reports. In multi-pick mode it also forwards clicks to the
 * adapter's item click listener.
 */
package me.torrenor.mobilecg.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.constant.ImageCellType;
import me.torrenor.mobilecg.model.ImageCell;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.views.CGImageView;
import me.torrenor.mobilecg.views.ImageStateCallback;

/**
 * 图片选择（GridView）
 */
public class ImageGridItem extends RelativeLayout {

    /**
     * Values stored in imageLoadState and returned by getImageLoadState; they are set by the image
     * callback installed in buildImageView.
     */
    public static final int LOADING = 0;
    public static final int FAILED = 1;
    public static final int SUCCESS = 2;

    CGImageView imgPreview1;
    CGImageView imgPreview2;
    TextView txtFolder;
    CGImageView imgPreviewSingle;
    CGImageView imgPreview;
    ImageView imgCover;
    Button btnCount;
    IImageUtils imageUtils;

    private boolean isLocal;
    /**
     * Starts at LOADING, becomes SUCCESS or FAILED from the image callback, and goes back to
     * LOADING on release; folder binds leave it untouched.
     */
    private int imageLoadState = LOADING;
    private boolean isActionMultiplePick;
    private boolean isShowSelectOrder;

    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Guards onFinishInflate so the layout is inflated and the views are looked up once, whether
     * build or the framework calls it.
     */
    private boolean alreadyInflated_ = false;

    /**
     * 构造
     *
     * @param context
     */
    public ImageGridItem(Context context) {
        super(context);
        init_();
    }

    /**
     * A view built in code is not inflated from XML, so the framework does not call
     * onFinishInflate for it; calling it here makes the child view fields usable before bind.
     */
    public static ImageGridItem build(Context context) {
        ImageGridItem instance = new ImageGridItem(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * 只加载一次布局
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children to this view, so the
            // findViewById calls in onViewChanged find them.
            inflate(getContext(), R.layout.solrofen_item_images, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        init();
    }

    /**
     * Must run after inflation; an id missing from the layout leaves its field null, and bind
     * would then throw.
     */
    public void onViewChanged(View hasViews) {
        imgPreview1 = (CGImageView) hasViews.findViewById(R.id.imgPreview1);
        imgPreview2 = (CGImageView) hasViews.findViewById(R.id.imgPreview2);
        txtFolder = (TextView) hasViews.findViewById(R.id.txt_folder);
        imgPreviewSingle = (CGImageView) hasViews.findViewById(R.id.imgPreviewSingle);
        imgPreview = (CGImageView) hasViews.findViewById(R.id.imgPreview);
        imgCover = (ImageView) hasViews.findViewById(R.id.imgCover);
        btnCount = (Button) hasViews.findViewById(R.id.btnCount);
    }

    /**
     * 初始化
     */
    void init() {
        imageUtils = ImageUtils.getInstance_(getContext());
    }

    /**
     * 绑定数据
     *
     * @param data
     * @param position
     * @param isActionMultiplePick 是否是多项选择模式
     * @param isLocal              是否为本地图片
     */
    public void bind(ImageCell data, int position, boolean isLocal, boolean isActionMultiplePick, boolean isShowSelectOrder,
                     AdapterView.OnItemClickListener listener) {

        // The flags are stored in fields because buildImageView and PreviewOnClick read the fields
        // rather than parameters; the listener is kept for later clicks.
        this.isLocal = isLocal;
        this.isActionMultiplePick = isActionMultiplePick;
        this.isShowSelectOrder = isShowSelectOrder;
        this.itemClickListener = listener;

        // Only FOLDER selects the folder view; any other type is treated as an image.
        boolean isDir = data.getType().equals(ImageCellType.FOLDER);

        if (isDir) {
            buildFolderView(data);
        } else {
            buildImageView(position, data);
        }
    }

    /**
     * Hides every folder-only view because a recycled cell may last have been bound as a folder.
     */
    private void buildImageView(int position, final ImageCell data) {
        imgPreviewSingle.setVisibility(View.VISIBLE);
        txtFolder.setVisibility(View.GONE);
        imgPreview.setVisibility(View.GONE);
        imgPreview1.setVisibility(View.GONE);
        imgPreview2.setVisibility(View.GONE);

        try {
            // Local paths load downsampled to a square sized by the chooser dimension; web URLs go
            // through the plain load with no resize.
            if (isLocal)
                loadImage(data.getPath(), imgPreviewSingle);
            else
                loadImageFromWeb(data.getPath(), imgPreviewSingle);

            if (isActionMultiplePick) {
                // INVISIBLE rather than GONE keeps the cover and badge laid out, so toggling
                // selection does not shift the cell.
                imgCover.setVisibility(data.isSeleted() ? View.VISIBLE : View.INVISIBLE);
                btnCount.setVisibility(data.isSeleted() ? View.VISIBLE : View.INVISIBLE);

                if (isShowSelectOrder) {
                    btnCount.setBackgroundResource(R.drawable.solrofen_ic_image_order_background);
                    // With ordering shown, a selected cell's badge reads its order, e.g. order 3
                    // gives "3"; an unselected cell gets empty text.
                    btnCount.setText(data.isSeleted() ? ("" + data.getOrder()) : "");
                } else {
                    btnCount.setBackgroundResource(R.drawable.solrofen_ic_image_choosed);
                }

                // The image and the badge each get a listener reporting the same position, so a
                // tap on either selects this cell; clicks are wired only in multi-pick mode.
                imgPreviewSingle.setOnClickListener(new PreviewOnClick(position, data));
                btnCount.setOnClickListener(new PreviewOnClick(position, data));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.debug("ImageGridAdapter getView 2 : " + e.toString());
        }

        // Replaces any callback from an earlier bind; it captures this bind's cell, so a failure
        // logs the current path.
        imgPreviewSingle.setImageStateCallback(new ImageStateCallback() {

            @Override
            public void onSuccess(int displayWidth, int displayHeight, int imageWidth, int imageHeight) {
                imageLoadState = SUCCESS;
            }

            @Override
            public void onRelease() {
                imageLoadState = LOADING;
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure() {
                imageLoadState = FAILED;
                Utils.debugFormat("Image : %s is load failure", data.getPath());
            }
        });
    }

    /**
     * Hides the image-only views and shows the folder name and main thumbnail.
     */
    private void buildFolderView(ImageCell data) {
        imgPreviewSingle.setVisibility(View.GONE);
        imgCover.setVisibility(View.GONE);
        btnCount.setVisibility(View.GONE);
        txtFolder.setVisibility(View.VISIBLE);
        imgPreview.setVisibility(View.VISIBLE);

        String dirName = data.getPath();
        // The name is the text after the last slash, e.g. "/sdcard/DCIM" gives "DCIM"; with no
        // slash lastIndexOf returns -1, so the whole path is shown.
        txtFolder.setText(dirName.substring(dirName.lastIndexOf("/") + 1));
        // The thumbnail count picks the case below. For example, "a.jpg,b.jpg" splits into two
        // entries, so case 2 loads imgPreview and imgPreview1 and hides imgPreview2.
        String[] thumbs = data.getThumbs().split(",");
        data.getThumbIds().split(",");

        try {
            switch (thumbs.length) {
                case 0:
                    imgPreview.load(null);
                    imgPreview1.setVisibility(View.GONE);
                    imgPreview2.setVisibility(View.GONE);
                    break;
                case 1:
                    loadImage(thumbs[0], imgPreview);
                    imgPreview1.setVisibility(View.GONE);
                    imgPreview2.setVisibility(View.GONE);
                    break;
                case 2:
                    loadImage(thumbs[0], imgPreview);
                    loadImage(thumbs[1], imgPreview1);
                    imgPreview1.setVisibility(View.VISIBLE);
                    imgPreview2.setVisibility(View.GONE);
                    break;
                case 3:
                    loadImage(thumbs[0], imgPreview);
                    loadImage(thumbs[1], imgPreview1);
                    loadImage(thumbs[2], imgPreview2);
                    imgPreview1.setVisibility(View.VISIBLE);
                    imgPreview2.setVisibility(View.VISIBLE);
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.debug("ImageGridAdapter getView : " + e.toString());
        }
    }

    /**
     * Decodes at w×w pixels from a dimension resource to keep grid memory small; autoPlayAnimation
     * is false so animated images stay still in the grid.
     */
    private void loadImage(String path, CGImageView img) {
        int w = getContext().getResources().getDimensionPixelSize(R.dimen.solrofen_image_choose_w);

        CGImageView.OptionParams optionParams = new CGImageView.OptionParams();
        optionParams.autoPlayAnimation = false;

        img.load(path, new ResizeOptions(w, w), optionParams);
    }

    private void loadImageFromWeb(String url, CGImageView img) {
        img.load(url);
    }

    /**
     * Click handler holding the position and cell from the bind that created it.
     */
    private class PreviewOnClick implements OnClickListener {

        private int position = 0;
        private ImageCell data;

        public PreviewOnClick(int position, ImageCell data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            String path = data.getPath();
            File f = new File(path);

            // Forwards only when the path is an existing file of at least one byte. The parent is
            // passed as null and the id as 0, so the listener must rely only on the view and
            // position.
            if (f.exists() && f.length() >= 1) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(null, v, position, 0);
            }
        }
    }

    /**
     * Returns the last state set by the image callback; it is LOADING until an image bind reports
     * otherwise.
     */
    public int getImageLoadState() {
        return imageLoadState;
    }
}
