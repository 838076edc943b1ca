/*
 * Keeps an ordered list of picked images for a RecyclerView, lets the user reorder or swipe them
 * away through the ItemTouchHelperAdapter callbacks, and lets one image's path be replaced after
 * an edit. init must run before rows are created, because it sets the inflater and the item
 * animator. Tapping a row stores a copy of that item in cropImage and then notifies the click
 * listener; a later updateData call finds the entry by that copy's id and swaps in the new path.
 * Entries are matched by getId, and addData never adds a second entry whose id is already present.
 */
package me.torrenor.mobilecg.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.interfaces.ItemTouchHelperAdapter;
import me.torrenor.mobilecg.adapter.viewholder.SelectedImageViewHolder;
import me.torrenor.mobilecg.model.ImageCell;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageViewHolder> implements ItemTouchHelperAdapter {
    LayoutInflater inflater;
    OnItemClickListener onItemClickListener;
    Context context;
    List<ImageCell> datas = new ArrayList<>();
    RecyclerView recyclerView;
    OnItemMoveListener onItemMoveListener;
    OnItemDismissListener onItemDismissListener;
    OnItemAnimationListener onItemAnimationListener;
    /**
     * Copy of the last tapped item; updateData clears it once the path has been replaced.
     */
    ImageCell cropImage;

    private SelectedImageAdapter(Context context) {
        this.context = context;
    }

    public static SelectedImageAdapter getInstance_(Context context) {
        return new SelectedImageAdapter(context);
    }

    public void init(RecyclerView recyclerView, OnItemClickListener listener) {
        inflater = LayoutInflater.from(context);
        onItemClickListener = listener;
        // Every finished item animation (add, remove, move or change) is reported to
        // onItemAnimationListener, if one is set, after the default handling.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator() {
            @Override
            public void onAnimationFinished(RecyclerView.ViewHolder item) {
                super.onAnimationFinished(item);
                if (onItemAnimationListener != null) {
                    onItemAnimationListener.onItemAnimationEnd();
                }
            }
        };
        recyclerView.setItemAnimator(itemAnimator);
        this.recyclerView = recyclerView;
        notifyDataSetChanged();
    }

    @Override
    public SelectedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Needs init to have run, since inflater is only assigned there; with a null parent the
        // root element's XML layout params are not applied.
        View view = inflater.inflate(R.layout.solrofen_item_selected_image, null);
        return new SelectedImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectedImageViewHolder holder, final int position) {
        // The copy is taken before the listener runs, so the listener can already read
        // getCropImage; if clone fails, the listener is not called.
        holder.bind(datas.get(position), data -> {
            try {
                cropImage = (ImageCell) data.clone();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(data);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void addData(ImageCell data) {
        // Skips null and any item equal to one already in the list. Otherwise an item with the
        // same id replaces the old one in place, or else it is appended; e.g. with ids [3,5],
        // adding id 5 replaces index 1 and sends notifyItemChanged(1), while id 7 goes to index 2
        // with notifyItemInserted(2).
        if (data == null || (datas.contains(data))) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getId() == data.getId()) {
                datas.remove(i);
                datas.add(i, data);
                notifyItemChanged(i);
                return;
            }
        }
        datas.add(data);
        notifyItemInserted(datas.size() - 1);
    }

    public void deleteData(ImageCell data) {
        int i;
        // Removes only the first entry with a matching id; with no match the list and the views
        // stay as they are.
        for (i = 0; i < datas.size(); i++) {
            if (datas.get(i).getId() == data.getId()) {
                datas.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Does nothing unless a row was tapped first. The matching entry is replaced by a clone that
     * carries imgPath rather than changed in place, and cropImage is cleared only on success, so a
     * failed clone leaves it set.
     */
    public void updateData(String imgPath) {
        if (cropImage == null) return;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getId() == cropImage.getId()) {
                try {
                    ImageCell imageCell = (ImageCell) datas.get(i).clone();
                    imageCell.setPath(imgPath);
                    datas.remove(i);
                    datas.add(i, imageCell);
                    notifyItemChanged(i);
                    cropImage = null;
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(ImageCell data);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps just the two positions, so [A,B,C] moved from 0 to 1 becomes [B,A,C]; the listener
        // hears of the move before the view is told.
        Collections.swap(datas, fromPosition, toPosition);
        if (onItemMoveListener != null) {
            onItemMoveListener.onItemMove(fromPosition, toPosition);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // The list shrinks first, so the listener already sees the updated data.
        datas.remove(position);
        if (onItemDismissListener != null) {
            onItemDismissListener.onItemDismiss(position);
        }
        notifyItemRemoved(position);
    }

    public List<String> getAllChoosedImage() {
        List<String> list = new ArrayList<>();
        for (ImageCell data : datas) {
            // Entries whose path is the empty string are left out, so the result can be shorter
            // than the list.
            if (!data.getPath().equals(""))
                list.add(data.getPath());
        }
        return list;
    }

    public OnItemMoveListener getOnItemMoveListener() {
        return onItemMoveListener;
    }

    public void setOnItemMoveListener(OnItemMoveListener onItemMoveListener) {
        this.onItemMoveListener = onItemMoveListener;
    }

    public OnItemDismissListener getOnItemDismissListener() {
        return onItemDismissListener;
    }

    public void setOnItemDismissListener(OnItemDismissListener onItemDismissListener) {
        this.onItemDismissListener = onItemDismissListener;
    }

    public OnItemAnimationListener getOnItemAnimationListener() {
        return onItemAnimationListener;
    }

    public void setOnItemAnimationListener(OnItemAnimationListener onItemAnimationListener) {
        this.onItemAnimationListener = onItemAnimationListener;
    }

    public interface OnItemMoveListener {
        public void onItemMove(int fromPosition, int toPosition);
    }

    public interface OnItemDismissListener {
        public void onItemDismiss(int position);
    }

    public interface OnItemAnimationListener {
        public void onItemAnimationEnd();
    }

    public ImageCell getCropImage() {
        return cropImage;
    }

    public void setCropImage(ImageCell cropImage) {
        this.cropImage = cropImage;
    }


}
