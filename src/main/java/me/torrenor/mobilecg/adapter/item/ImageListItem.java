/*
 * A list row for folder cells that shows the folder name, its image count and up to three
 * thumbnails. build() runs the constructor, which fetches the file and image utilities, then
 * inflates the layout once and looks up the child views. bind() updates and returns this row for
 * folder cells. For any other cell type it returns the caller's view unchanged.
 */
package me.torrenor.mobilecg.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.constant.ImageCellType;
import me.torrenor.mobilecg.model.ImageCell;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.views.CGImageView;

public class ImageListItem extends RelativeLayout {

    TextView txtFolder;
    CGImageView imgPreview2;
    CGImageView imgPreview1;
    TextView txtSum;
    CGImageView imgPreview;

    IImageUtils imageUtils;
    IFile fileUtils;
    /**
     * Guards onFinishInflate so the layout is inflated only once per instance.
     */
    private boolean alreadyInflated_ = false;

    public ImageListItem(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view built in code is not inflated from XML; after
     * this the child view fields can be used.
     */
    public static ImageListItem build(Context context) {
        ImageListItem instance = new ImageListItem(context);
        instance.onFinishInflate();
        return instance;
    }

    // Inflates the layout only once
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_item_images_list, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        init();
    }

    public void onViewChanged(View hasViews) {
        txtFolder = (TextView) hasViews.findViewById(R.id.txt_folder);
        imgPreview2 = (CGImageView) hasViews.findViewById(R.id.imgPreview2);
        imgPreview1 = (CGImageView) hasViews.findViewById(R.id.imgPreview1);
        txtSum = (TextView) hasViews.findViewById(R.id.txt_sum);
        imgPreview = (CGImageView) hasViews.findViewById(R.id.imgPreview);
    }

    void init() {
        fileUtils = FileUtils.getInstance_(getContext());
        imageUtils = ImageUtils.getInstance_(getContext());
    }

    /**
     * For a folder this view is updated and returned; otherwise v is returned untouched, so
     * passing null for a non-folder cell returns null.
     */
    public View bind(ImageCell data, View v) {
        View view = this;
        boolean isFolder = data.getType().equals(ImageCellType.FOLDER);

        if (isFolder) {
            updateView(data);
        } else {
            view = v;
        }

        return view;
    }

    private void updateView(ImageCell data) {
        txtFolder.setVisibility(View.VISIBLE);
        String path = data.getPath();
        // A path equal to Constant.SD_CARD is the all-images entry and gets a localized label
        // instead of a file name.
        boolean isAll = path.equals(Constant.SD_CARD);

        // The count is shown as plain digits, e.g. 12 becomes "12".
        txtSum.setText("" + data.getCount());

        String folderName;

        // For other folders the label is the file name without its suffix, as computed by the file
        // utility.
        if (isAll)
            folderName = getResources().getString(R.string.solrofen_image_folder_all);
        else
            folderName = fileUtils.getFileNameWithoutSuffix(path);

        txtFolder.setText(folderName);
        // The number of comma-separated thumbnails picks the case below, e.g. three paths fill all
        // three previews.
        String[] thumbs = data.getThumbs().split(",");

        try {
            switch (thumbs.length) {
                case 0:
                    // The cast selects the String overload of load for the null argument.
                    imgPreview.load((String) null);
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
            Utils.debug("ImageListAdapter getView : " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Decodes each thumbnail at a w×w square from the chooser dimension; no option params are
     * passed, so CGImageView's own defaults apply.
     */
    private void loadImage(String path, CGImageView img) {
        int w = getContext().getResources().getDimensionPixelSize(R.dimen.solrofen_image_choose_w);
        img.load(path, new ResizeOptions(w, w));
    }

}
