/*
 * A grid cell in the face picker that shows a small emoticon, a delete key or an empty slot,
 * depending on the type and value of the bound data. The cell's tag records which one it is, so
 * click handling can read it.
 */
package me.torrenor.mobilecg.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.sdk.EmoticonHandler;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;

public class FaceGridItem extends RelativeLayout {
    TextView txtGifFace;

    IFaceUtils faceUtils;

    private boolean alreadyInflated_ = false;

    public FaceGridItem(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate by hand so txtGifFace exists before bind.
     */
    public static FaceGridItem build(Context context) {
        FaceGridItem instance = new FaceGridItem(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_item_face, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        faceUtils = FaceUtils.getInstance_(getContext());
    }

    public void onViewChanged(View hasViews) {
        txtGifFace = (TextView) hasViews.findViewById(R.id.txt_gif_face);
    }

    /**
     * Visibility is reset to VISIBLE first, so a cell hidden by an earlier bind shows again. Data
     * of any other type gets only this reset.
     */
    public void bind(Object data) {
        txtGifFace.setVisibility(VISIBLE);
        if (data instanceof EmoticonHandler.SmallEmotionData) {
            String resName = ((EmoticonHandler.SmallEmotionData) data).getName();
            // The emoticon's name goes through the face helper to produce the text. The data
            // object itself becomes the cell's tag.
            txtGifFace.setText(faceUtils.getFaceTextImage2(resName, txtGifFace, true, true, false));
            setTag(data);
        } else if (data instanceof Integer) {
            // The integer 20 shows the delete drawable with empty text and tags the cell "Del".
            // Any other integer hides the text view and clears the text view's tag.
            if ((int) data == 20) {
                txtGifFace.setText("");
                txtGifFace.setBackgroundResource(R.drawable.solrofen_ic_delete);
                setTag("Del");
            }else {
                txtGifFace.setVisibility(INVISIBLE);
                txtGifFace.setTag(null);
            }
        }
    }
}
