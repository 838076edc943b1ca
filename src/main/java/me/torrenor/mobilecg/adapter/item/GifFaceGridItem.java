/*
 * A grid cell in the face picker that inflates one CGImageView and loads a GIF emoticon's
 * thumbnail into it.
 */
package me.torrenor.mobilecg.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.sdk.EmoticonHandler;
import me.torrenor.mobilecg.views.CGImageView;

public class GifFaceGridItem extends RelativeLayout {
    CGImageView imgFace;

    private boolean alreadyInflated_ = false;

    public GifFaceGridItem(Context context) {
        super(context);
    }

    /**
     * Calls onFinishInflate by hand so imgFace is assigned before bind.
     */
    public static GifFaceGridItem build(Context context) {
        GifFaceGridItem instance = new GifFaceGridItem(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_item_face_gif, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    public void onViewChanged(View hasViews) {
        imgFace = (CGImageView) hasViews.findViewById(R.id.img_face_gif);
    }

    /**
     * Only the thumbnail URL is loaded; other fields of the data are not read here.
     */
    public void bind(EmoticonHandler.GifEmotionData data) {
        imgFace.load(data.getThumbUrl());
    }
}
