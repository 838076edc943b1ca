/*
 * Draggable thumbnail in a strip of selected images. bind first sizes the panel to the screen's
 * aspect ratio at a fixed dp height. It then derives top and bottom margins from that panel
 * height, scaling the video preview height and the bottom bar height down into the panel. These
 * margins apply to the image and its border before the image loads. setDrag raises and enlarges
 * the item while it is dragged.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.imagepipeline.common.ResizeOptions;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.SelectedImageAdapter;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.model.ImageCell;
import me.torrenor.mobilecg.util.UtilsImpl;
import me.torrenor.mobilecg.util.interfaces.IUtils;
import me.torrenor.mobilecg.views.CGImageView;

public class SelectedImageViewHolder extends BaseItemTouchViewHolder {

    RelativeLayout rootLayout;
    CGImageView imageViewSelected;
    ImageView imageBorder;
    RelativeLayout panelLayout;

    Context context;
    MainApp app;
    IConfig config;
    IUtils utils;

    public SelectedImageViewHolder(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View viewItem) {
        rootLayout = (RelativeLayout) viewItem.findViewById(R.id.rl_selected_image_root);
        imageViewSelected = (CGImageView) viewItem.findViewById(R.id.img_selected);
        imageBorder = (ImageView) viewItem.findViewById(R.id.img_selected_border);
        panelLayout = (RelativeLayout) viewItem.findViewById(R.id.rl_selected_img);

        context = viewItem.getContext();
        app = MainApp.getInstance();
        config = ConfigHandler.getInstance_(app);
        utils = UtilsImpl.getInstance_(context);

    }

    /**
     * Order matters: calculateImageBorderHeight reads the panel height that initPanel writes.
     */
    public void bind(final ImageCell data, final SelectedImageAdapter.OnItemClickListener onItemClickListener) {
        initPanel();
        initImageBorder(data, onItemClickListener);
    }

    private void initImageBorder(final ImageCell data, final SelectedImageAdapter.OnItemClickListener onItemClickListener) {
        Point imageBorderHeight = calculateImageBorderHeight();
        initView(imageViewSelected, imageBorderHeight);
        initView(imageBorder, imageBorderHeight);


        CGImageView.OptionParams params = new CGImageView.OptionParams();
        params.autoPlayAnimation = false;
        // ResizeOptions gets the top and bottom margins, each tripled, as its width and height.
        // Turning off autoPlayAnimation keeps animated images still.
        imageViewSelected.load(data.getPath(),
                new ResizeOptions(imageBorderHeight.x * 3, imageBorderHeight.y * 3), params);

        imageViewSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(data);
                }
            }
        });
    }

    /**
     * The Point holds margins, not a size: x is the top margin and y is the bottom margin. Views
     * whose params are not RelativeLayout params are left unchanged.
     */
    private void initView(View view, Point imageBorderHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).topMargin = imageBorderHeight.x;
            ((RelativeLayout.LayoutParams) params).bottomMargin = imageBorderHeight.y;
        }
    }

    private void initPanel() {
        Point panelParams= calculatePanelHeight();

        ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
        params.height = panelParams.y;
        params.width = panelParams.x;
    }


    /**
     * Width keeps the screen's ratio at the fixed height. For example, a 1080x1920 screen with a
     * 160 px height gives x = 1080*160/1920 = 90.
     */
    private Point calculatePanelHeight() {
        int screenWidth = config.getScreenWidth();
        int screenHeight = config.getScreenHeight();

        int y = app.getPxFromDp(R.dimen.solrofen_img_selected_height);
        int x = screenWidth * y / screenHeight;

        return new Point(x, y);
    }

    /**
     * Each full-screen band is scaled into the panel by panelHeight/screenHeight, multiplying
     * before dividing so integer division truncates only once. For example, a panel of 160, a
     * screen of 1920 and a preview of 960 give a top of 80.
     */
    private Point calculateImageBorderHeight() {
        int bottomPPTHeight = app.getPxFromDp(R.dimen.solrofen_ppt_bottom_height);
        int panelHeight = panelLayout.getLayoutParams().height;
        int screenHeight = config.getScreenHeight();
        int top = panelHeight * utils.getVideoPreviewHeight() / screenHeight;
        int bottom = panelHeight * bottomPPTHeight / screenHeight;
        return new Point(top, bottom);
    }

    @Override
    public void setDrag(boolean isDrag) {
        // While dragged, elevation is four times one_dp and the root is scaled to 105%; both reset
        // when the drag ends.
        ViewCompat.setElevation(panelLayout, isDrag ? app.getPxFromDp(R.dimen.one_dp) * 4 : 0);
        rootLayout.setScaleX(isDrag ? 1.05f : 1f);
        rootLayout.setScaleY(isDrag ? 1.05f : 1f);
    }
}
