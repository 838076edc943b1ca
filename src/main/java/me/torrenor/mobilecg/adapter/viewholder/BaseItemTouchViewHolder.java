/*
 * Abstract list holder whose subclasses must implement setDrag to switch their drag state.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseItemTouchViewHolder extends RecyclerView.ViewHolder{

    public BaseItemTouchViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setDrag(boolean drag);
}
