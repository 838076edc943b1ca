/*
 * Row view for one report attachment, created in code rather than from XML. build constructs the
 * view and then calls onFinishInflate itself, which inflates the layout and looks up the child
 * views. bind then sets the row up either as the add tile, which opens a multi-select image
 * picker, or as an image whose delete icon reports the row position to the listener.
 */
package cn.v5.peiwan.bug;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.v5.peiwan.R;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.activity.ImageChooseActivity;
import me.torrenor.mobilecg.constant.Scheme;
import me.torrenor.mobilecg.listener.ItemListener;
import me.torrenor.mobilecg.util.AnimUtils;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IAnimUtils;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.views.CGImageView;

public class ImageAttachItem extends RelativeLayout {
    MainApp app;
    IImageUtils imageUtils;
    IAnimUtils animUtils;

    CGImageView imgAttach;
    ImageView imgAttachDelete;

    private boolean alreadyInflated_ = false;

    public ImageAttachItem(Context context) {
        super(context);
        init_();
    }

    /**
     * Views made with a plain constructor never get onFinishInflate from the framework, so this
     * call is what makes the child fields non-null before bind.
     */
    public static ImageAttachItem build(Context context) {
        ImageAttachItem instance = new ImageAttachItem(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The flag limits inflation to one time; a second run would otherwise add another copy of the
     * layout to this view.
     */
    @Override
    public void onFinishInflate() {
        // 只加载一次布局
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_attach_report, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        app = MainApp.getInstance();
        imageUtils = ImageUtils.getInstance_(getContext());
        animUtils = AnimUtils.getInstance_(getContext());
    }

    public void onViewChanged(View hasViews) {
        imgAttach = (CGImageView) hasViews.findViewById(R.id.img_attach);
        imgAttachDelete = (ImageView) hasViews.findViewById(R.id.img_attach_delete);
    }

    /**
     * The adapter reuses rows, so every call sets the delete icon's visibility and the image's
     * click handler again rather than relying on a previous bind. position and size are captured
     * for the listeners as they are at bind time.
     */
    public void bind(ImageAttach data, final int position, final int size, final ItemListener listener) {
        int deleteVis;
        if (data.isAdd()) {
            deleteVis = View.GONE;
        } else {
            deleteVis = View.VISIBLE;
        }

        imgAttachDelete.setVisibility(deleteVis);

        if (data.isAdd()) {
            imgAttach.load(Scheme.RES + "/2130837889");
            imgAttach.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!Utils.isFastDoubleClick()) {

                        // size is how many images the picker may still return. At zero or below
                        // the picker is not opened, and a toast built from the over-limit string
                        // is shown instead.
                        if (size > 0) {
                            Intent intent = new Intent(getContext(), ImageChooseActivity.class);
                            intent.putExtra("image_pick_multi", true);
                            intent.putExtra("action_text", getResources().getString(R.string.solrofen_app_ok));
                            intent.putExtra("max_image_number", size);
                            // 505 为多选图片的请求码
                            animUtils.openActivity(intent, 505);

                        } else {
                            app.toast(String.format(getContext().getString(R.string.solrofen_image_over_sum), size));

                        }
                    }
                }
            });
        } else {
            // Removes any add-tile handler left over from when this recycled row was the add tile.
            imgAttach.setOnClickListener(null);
            imgAttach.load(data.getPath());
            imgAttachDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The fast double-click guard keeps one quick double tap from reporting the
                    // position twice.
                    if (!Utils.isFastDoubleClick()) {
                        if (listener != null){
                            listener.onClick(position);
                        }
                    }
                }
            });
        }
    }
}
