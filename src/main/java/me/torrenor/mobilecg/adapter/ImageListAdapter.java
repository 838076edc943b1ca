/*
 * Backs the image-folder list with a list of ImageCell. init creates that list, addAll replaces
 * its contents, and clearAll empties it, each with a change notification. getView reuses a
 * recycled ImageListItem or builds a new one, then returns whatever the row's bind gives back.
 */
package me.torrenor.mobilecg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.adapter.item.ImageListItem;
import me.torrenor.mobilecg.model.ImageCell;

/**
 * List adapter for the image folders; each row shows a folder's name, its image count and up to
 * three thumbnails.
 */
public class ImageListAdapter extends BaseAdapter {
    private List<ImageCell> datas;

    Context context;

    private ImageListAdapter(Context context) {
        this.context = context;
    }

    public static ImageListAdapter getInstance_(Context context) {
        return new ImageListAdapter(context);
    }

    /**
     * Must be called before any other use, because it creates the list; until then getCount would
     * throw.
     */
    public void init() {
        datas = new ArrayList<>();
    }

    /**
     * Replaces the folders shown with the given ones.
     */
    public void addAll(List<ImageCell> folders) {
        // Cleared first, so a null argument leaves the list empty.
        datas.clear();
        if (folders != null) {
            datas.addAll(folders);
        }
        notifyDataSetChanged();
    }

    public void clearAll() {
        datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public ImageCell getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageListItem item;
        // The instanceof test also covers a null or unrelated recycled view, which gets a new row.
        if (view instanceof ImageListItem) {
            item = (ImageListItem) view;
        } else {
            item = ImageListItem.build(context);
        }
        // bind returns the row it was given for cells that are not folders, so the row is passed
        // in and never null comes back.
        return item.bind(datas.get(position), item);
    }
}
