/*
 * Shows the emoticon tab strip in a RecyclerView, one FaceSwitch per tab, with the selected tab
 * drawn on a highlighted background. The selection lives in each FaceSwitch's select flag:
 * changeSelected moves it and getSelectedPosition reads it back. init must run before setDatas or
 * getItemCount, as it creates the list and stores the click listener.
 */
package me.torrenor.mobilecg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.model.FaceSwitch;
import me.torrenor.mobilecg.sdk.EmoticonHandler;
import me.torrenor.mobilecg.views.CGImageView;

/**
 * 表情tab的adapter
 */
public class FaceSwitchAdapter extends RecyclerView.Adapter<FaceSwitchAdapter.FaceSwitchViewHolder> {
    private ArrayList<FaceSwitch> datas;
    private AdapterView.OnItemClickListener itemClickListener;

    Context context;

    private FaceSwitchAdapter(Context context){
        this.context = context;
    }

    public static FaceSwitchAdapter getInstance_(Context context){
        return new FaceSwitchAdapter(context);
    }

    public void init(AdapterView.OnItemClickListener listener){
        datas = new ArrayList<>();
        this.itemClickListener = listener;
    }

    public void setDatas(ArrayList<FaceSwitch> temps){
        // Copies the given tabs into the adapter's own list, so later changes to temps are not
        // seen.
        datas.clear();
        datas.addAll(temps);
        notifyDataSetChanged();
    }

    public FaceSwitch getItem(int position){
        return datas.get(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(FaceSwitchViewHolder holder, int position) {
        FaceSwitch data = datas.get(position);
        int resId;
        if(data.isSelect()){
            resId = R.drawable.solrofen_btn_face_switch_click;
        }else{
            resId = R.drawable.solrofen_shape_transparent;
        }
        holder.relative_face.setBackgroundResource(resId);

        EmoticonHandler.EmoticonTab<? extends EmoticonHandler.EmoticonData> tab = data.getTab();
        // Both icon views are hidden first because the holder may be reused from another tab. At
        // most one is then shown, with a path icon taking priority over a resource id. A tab with
        // neither shows no icon.
        holder.img_switch.setVisibility(View.GONE);
        holder.imgSwitchCGImage.setVisibility(View.GONE);
        if (null != tab) {
            if (null != tab.getTabIconPath()) {
                holder.imgSwitchCGImage.setVisibility(View.VISIBLE);
                holder.imgSwitchCGImage.load(tab.getTabIconPath());
            } else if (tab.getTabIconResId() != 0) {
                holder.img_switch.setVisibility(View.VISIBLE);
                holder.img_switch.setBackgroundResource(tab.getTabIconResId());
            }
        }

        // The position is read at click time rather than captured at bind time, so it stays
        // correct after items move. The listener gets null as the AdapterView and the position
        // again as the id.
        holder.relative_face.setOnClickListener(v -> {
            if(itemClickListener != null) {
                int clickPosition = holder.getAdapterPosition();
                itemClickListener.onItemClick(null, v, clickPosition, clickPosition);
            }
        });
    }

    @Override
    public FaceSwitchViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.solrofen_item_face_switch, group, false);
        return new FaceSwitchViewHolder(v);
    }

    public void changeSelected(int position){
        // If no tab is selected, getSelectedPosition returns 0. Position 0 is then cleared, which
        // changes nothing, and the new position is set.
        int oldPosition = getSelectedPosition();
        if(position != oldPosition){
            datas.get(oldPosition).setSelect(false);
            datas.get(position).setSelect(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first selected index, or 0 when none is selected.
     */
    public int getSelectedPosition(){
        for(int i=0;i<datas.size();i++){
            if(datas.get(i).isSelect()){
                return i;
            }
        }
        return 0;
    }

    public class FaceSwitchViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relative_face;
        ImageView img_switch;
        CGImageView imgSwitchCGImage;

        /**
         * Looks up the three views once, so onBindViewHolder can reuse them on every bind.
         */
        public FaceSwitchViewHolder(View view) {
            super(view);
            relative_face = (RelativeLayout) view.findViewById(R.id.relative_face);
            img_switch = (ImageView) view.findViewById(R.id.img_switch);
            imgSwitchCGImage = (CGImageView) view.findViewById(R.id.img_switch_cgimage);
        }
    }
}
