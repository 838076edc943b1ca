/*
 * Shows a like or dislike notice for a video. bind parses the message's raw JSON as
 * PraiseVideoExtra, puts its content into txtTime through faceUtils.getFaceTextImage, and picks
 * the background from the action code.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.model.PraiseVideoExtra;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;

public class PraiseVideoViewHolder extends RecyclerView.ViewHolder {
    TextView txtTime;


    Context context;
    IFaceUtils faceUtils;
    IDBHandler dbHandler;


    public PraiseVideoViewHolder(View viewItem) {
        super(viewItem);

        init_(viewItem);
    }


    private void init_( View viewItem) {
        txtTime = (TextView) viewItem.findViewById(R.id.txt_time);

        context = viewItem.getContext();
        faceUtils = FaceUtils.getInstance_(context);
        dbHandler = DBHandler.getInstance_(context);
    }

    public void bind(DuduMessage data) {

        // If the JSON does not parse, the text and background stay as they were.
        final PraiseVideoExtra praiseVideoExtra = JsonProxy.fromJson(data.getMsgRaw(), PraiseVideoExtra.class);

        if (praiseVideoExtra != null) {
            String content = praiseVideoExtra.getContent();
            txtTime.setText(faceUtils.getFaceTextImage(content, txtTime));
            setTxtBackground(praiseVideoExtra.getAction());
        }
    }

    /**
     * Only actions 1 and 2 set a background; any other value leaves the current one in place.
     */
    private void setTxtBackground(int action) {
        switch (action) {
            case 1: // like
                txtTime.setBackgroundResource(R.drawable.solrofen_shape_bg_system_like);
                break;
            case 2: // dislike
                txtTime.setBackgroundResource(R.drawable.solrofen_shape_bg_system_dislike);
                break;
        }
    }
}
