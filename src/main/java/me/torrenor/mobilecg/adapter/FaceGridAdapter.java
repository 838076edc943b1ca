/*
 * Backs an emoticon grid page in one of two modes chosen by init. Static mode always shows 21
 * cells through FaceGridItem, and GIF mode shows one GifFaceGridItem per loaded entry. init must
 * run before addAll or removeAll, since it creates the list.
 */
package me.torrenor.mobilecg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.adapter.item.FaceGridItem;
import me.torrenor.mobilecg.adapter.item.GifFaceGridItem;
import me.torrenor.mobilecg.sdk.EmoticonHandler;

/**
 * 表情网格的adapter
 */
public class FaceGridAdapter extends BaseAdapter{
    public static final int MAX_STATIC_EMOJI_SIZE = 21;
    private List<EmoticonHandler.EmoticonData> faces;
    private boolean isStatic = true;
    Context context;

    private FaceGridAdapter(Context context){
        this.context = context;
    }

    public static FaceGridAdapter getInstance_(Context context){
        return new FaceGridAdapter(context);
    }

    public void init(boolean isStatic){
        this.isStatic = isStatic;
        faces = new ArrayList<>();
    }

    public void addAll(List<EmoticonHandler.EmoticonData> datas){
        faces.addAll(datas);
        notifyDataSetChanged();
    }

    public void removeAll(){
        faces.clear();
        notifyDataSetChanged();
    }

    public List<EmoticonHandler.EmoticonData> getAllDatas(){
        return faces;
    }

    @Override
    public int getCount() {
        // In static mode the count ignores how many faces are loaded. With 20 faces there are
        // still 21 cells, and the extra cell gets its value from getItem.
        return isStatic ? MAX_STATIC_EMOJI_SIZE : faces.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return the position itself as an Integer instead of throwing. For
        // example, position 20 with 20 faces returns 20, and FaceGridItem.bind receives that
        // value.
        return (position >= 0 && position < faces.size()) ? faces.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RelativeLayout layout ;
        if(isStatic){
            FaceGridItem item;
            if(view == null){
                item = FaceGridItem.build(context);
                layout = item;
            }else{
                item = (FaceGridItem) view;
                layout = item;
            }
            item.bind(getItem(position));
        }else{
            GifFaceGridItem item;
            if(view == null){
                item = GifFaceGridItem.build(context);
                layout = item;
            }else{
                item = (GifFaceGridItem) view;
                layout = item;
            }
            Object data = getItem(position);
            // Only GifEmotionData entries are bound. Any other entry leaves a recycled cell
            // showing what it last held.
            if(data instanceof EmoticonHandler.GifEmotionData){
                item.bind((EmoticonHandler.GifEmotionData) data);
            }
        }
        return layout;
    }
}
