/*
 * Feeds a GridView of image cells, where camera cells show a camera button and image or folder
 * cells show a picture with a selection cover and an order badge. Selection is kept twice: each
 * ImageCell in datas holds its own selected flag and order, and finalDatas holds the picked cells
 * in pick order, so a cell's order is its index there plus one. init must run first, since it
 * creates both lists and stores the grid that setItemSelected and setChoosedItemOrder redraw in
 * place. After each tap, the count of picked images goes to ImageCountCallback, and isOver blocks
 * further picks.
 */
package me.torrenor.mobilecg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.item.ImageCameraItem;
import me.torrenor.mobilecg.adapter.item.ImageGridItem;
import me.torrenor.mobilecg.constant.ImageCellType;
import me.torrenor.mobilecg.listener.ImageCountCallback;
import me.torrenor.mobilecg.model.ImageCell;
import me.torrenor.mobilecg.util.AnimUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IAnimUtils;

public class ImageGridAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_IMAGE = 0;

    private static final int VIEW_TYPE_CAMEAR = 1;

    private static final int VIEW_COUNT = 2;

    private ImageCountCallback callback;
    private List<ImageCell> datas;
    private View.OnClickListener cameraClickCallback;
    /**
     * Passed to each image item on bind, together with isActionMultiplePick.
     */
    private boolean isLocal = true;
    private boolean isActionMultiplePick;

    private GridView gridView;

    // 多图选择的最大数量
    private int maxImageNumber;
    /**
     * True once the count of picks with a non-empty path equals maxImageNumber; set in
     * showChoosedImageSum and cleared by releaseAllSelected.
     */
    private boolean isOver = false;
    /**
     * When false, badges show no order text and orders are not renumbered after a cancel or a
     * move.
     */
    private boolean isShowSelectOrder;

    // 已选中的图片，按选择顺序排列
    private List<ImageCell> finalDatas;

    Context context;
    MainApp app;
    IAnimUtils animUtils;

    private ImageItemClickListener imageItemClickListener;

    private ImageGridAdapter(Context context) {
        this.context = context;
        init_();
    }

    public static ImageGridAdapter getInstance_(Context context) {
        return new ImageGridAdapter(context);
    }

    private void init_() {
        app = MainApp.getInstance();
        initialize();
    }

    void initialize() {
        animUtils = AnimUtils.getInstance_(context);
    }

    /**
     * Must come before any other call: datas and finalDatas are created here, so getCount or
     * addAll before init would fail. The pick history also starts empty.
     */
    public void init(GridView gridView, ImageCountCallback callback, View.OnClickListener cameraCallback, boolean isLocal) {
        datas = new ArrayList<>();
        finalDatas = new ArrayList<>();
        this.gridView = gridView;
        this.callback = callback;
        this.cameraClickCallback = cameraCallback;
        this.isLocal = isLocal;
        releaseAllSelected();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public ImageCell getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * numberPick becomes maxImageNumber, which showChoosedImageSum compares against to set isOver.
     */
    public void setMultiplePick(boolean isMultiplePick, boolean isShowSelectOrder, int numberPick) {
        isActionMultiplePick = isMultiplePick;
        this.isShowSelectOrder = isShowSelectOrder;
        this.maxImageNumber = numberPick;
    }

    /**
     * Changes only the per-cell flags; finalDatas and the order numbers are left untouched.
     */
    public void selectAll(boolean selection) {
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).setSeleted(selection);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list, since no cell fails the check.
     */
    public boolean isAllSelected() {
        boolean isAllSelected = true;
        for (int i = 0; i < datas.size(); i++) {
            if (!datas.get(i).isSeleted()) {
                isAllSelected = false;
                break;
            }
        }
        return isAllSelected;
    }

    /**
     * Returns false for an empty list.
     */
    public boolean isAnySelected() {
        boolean isAnySelected = false;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isSeleted()) {
                isAnySelected = true;
                break;
            }
        }
        return isAnySelected;
    }

    /**
     * Returns cells in grid order, unlike getAllChoosedImage, which follows pick order.
     */
    public ArrayList<ImageCell> getSelected() {
        ArrayList<ImageCell> dataT = new ArrayList<>();

        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isSeleted()) {
                dataT.add(datas.get(i));
            }
        }

        return dataT;
    }

    /**
     * Returns paths in pick order and skips cells whose path is an empty string.
     */
    public List<String> getAllChoosedImage() {
        ArrayList<String> tmps = new ArrayList<>();
        for (int i = 0; i < finalDatas.size(); i++) {
            if (!finalDatas.get(i).getPath().equals("")) {
                tmps.add(finalDatas.get(i).getPath());
            }
        }
        return tmps;
    }

    public List<ImageCell> getAll() {
        return datas;
    }

    /**
     * Restores each cell's selection from finalDatas by ID, so earlier picks stay marked after the
     * list is reloaded. Example: if finalDatas holds IDs 7 then 3, the cell with ID 3 gets order 2
     * and is marked selected.
     */
    public void addAll(List<ImageCell> files) {
        try {
            int index;
            this.datas.clear();
            for (ImageCell file : files) {
                index = getItemPositionInFinalDatas(file.getId());

                if (index != -1) {
                    file.setOrder(index + 1);
                    file.setSeleted(true);
                } else {
                    file.setOrder(0);
                    file.setSeleted(false);
                }
                this.datas.add(file);
            }
        } catch (Exception e) {
            Utils.debug("ImageGridAdapter addAll : " + e.toString());
            e.printStackTrace();
        }
        this.notifyDataSetChanged();
    }

    public void clearAll() {
        this.datas.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Forgets only the pick history; the flags on cells already in datas stay until the next
     * addAll.
     */
    public void releaseAllSelected() {
        this.finalDatas.clear();
        isOver = false;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // IMAGE and FOLDER share the image layout, giving the two view types that VIEW_COUNT
        // declares.
        ImageCellType type = this.datas.get(position).getType();

        switch (type) {
            case IMAGE:
            case FOLDER:
                return VIEW_TYPE_IMAGE;
            case CAMERA:
                return VIEW_TYPE_CAMEAR;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is cast by type; this works because getViewTypeCount and getItemViewType
        // make the grid pass back only a view of the same type.
        int type = getItemViewType(position);

        RelativeLayout v = null;
        switch (type) {
            case VIEW_TYPE_IMAGE:
                final ImageGridItem item;
                if (view == null) {
                    item = ImageGridItem.build(context);
                } else {
                    item = (ImageGridItem)view;
                }
                v = item;
                ImageCell data = datas.get(position);
                // The click lambda captures this position's cell and item, and it is built again
                // on every call.
                item.bind(data, position, isLocal, isActionMultiplePick, isShowSelectOrder,
                        (adapterView, view1, position1, id) -> handleImageItemClick(data, position1, view1, item));
                break;
            case VIEW_TYPE_CAMEAR:
                ImageCameraItem cameraItem;
                if (view == null) {
                    cameraItem = ImageCameraItem.build(context);
                    v = cameraItem;
                } else {
                    cameraItem = (ImageCameraItem) view;
                    v = cameraItem;
                }

                cameraItem.bind(cameraClickCallback);
                break;
        }

        return v;
    }

    /**
     * Taps on a cell whose image is still loading (state 0) or has failed (state 1) only show a
     * toast and change nothing.
     */
    private void handleImageItemClick(ImageCell data, int position, View view, ImageGridItem item) {
        if (item != null) {
            switch (item.getImageLoadState()) {
                case 0:
                    // 图片加载中
                    app.toast(R.string.solrofen_image_loading);
                    return;
                case 1:
                    // 图片加载失败
                    app.toast(R.string.solrofen_image_load_failed);
                    return;
            }
        }

        // The listener hears about the tap before any state changes; select is true only when the
        // cell is unselected and the limit has not been reached.
        if (imageItemClickListener != null) {
            imageItemClickListener.onImageItemClick(data, !data.isSeleted() && !isOver);
        }

        // A selected cell is cancelled using its index in finalDatas; otherwise it is picked.
        if (data.isSeleted()) {
            int selectedPos = getItemPositionInFinalDatas(data.getId());
            doItemCancel(position, selectedPos);
        } else {
            doItemSelected(position, data);
        }

        showChoosedImageSum();
    }

    /**
     * The new cell's order is the size of finalDatas after adding it, so the third pick gets 3.
     */
    private void doItemSelected(int position,
            ImageCell data) {
        if (isOver) {
            app.toast(String.format(context.getString(R.string.solrofen_image_over_sum),
                    maxImageNumber));
        } else {
            finalDatas.add(data);
            setItemSelected(position, finalDatas.size(), true);
        }
    }

    /**
     * A selectedPos of -1 still clears the cell but leaves finalDatas alone. Renumbering is needed
     * because removing one pick shifts the later ones down: with picks A, B, C, cancelling B
     * leaves A as 1 and C as 2.
     */
    public void doItemCancel(int dataPos, int selectedPos) {
        setItemSelected(dataPos, 0, false);
        if (selectedPos >= 0) {
            finalDatas.remove(selectedPos);
        }
        if (isShowSelectOrder) {
            changeOtherImageOrder();
        }
    }

    // 显示已选择图片个数
    private void showChoosedImageSum() {
        // Only picks with a non-empty path are counted, so isOver compares that count, not the
        // size of finalDatas.
        int sum = 0;
        for (ImageCell imgFinal : finalDatas) {
            if (!imgFinal.getPath().equals("")) {
                sum++;
            }
        }
        // Uses equality, so isOver becomes true at exactly maxImageNumber; doItemSelected then
        // refuses further picks.
        isOver = sum == this.maxImageNumber;
        if (callback != null) {
            callback.onImageCount(sum);
        }
    }

    // 设置每一项选中状态
    public void setItemSelected(int p, int order, boolean choose) {
        // The grid child at p minus the first visible position is handed to getView to reuse. For
        // an off-screen p, getChildAt returns null and getView builds a detached view, so only the
        // stored flag and order carry over to later scrolling.
        int visP = gridView.getFirstVisiblePosition();
        View view = gridView.getChildAt(p - visP);
        View v = getView(p, view, gridView);
        ImageView imgCover = (ImageView)v.findViewById(R.id.imgCover);
        Button btnCount = (Button)v.findViewById(R.id.btnCount);

        imgCover.setVisibility(choose ? View.VISIBLE : View.INVISIBLE);
        btnCount.setVisibility(choose ? View.VISIBLE : View.INVISIBLE);
        if (isShowSelectOrder) {
            btnCount.setText(choose ? "" + order : "");
        }
        // Unselected cells always store order 0.
        datas.get(p).setOrder(!choose ? 0 : order);
        datas.get(p).setSeleted(choose);
        if (choose) {
            // The badge animates only when a cell is selected, not when it is cleared.
            animUtils.scaleButton(btnCount, null);
        }

    }

    /**
     * 刷新已选图片的选择顺序
     */
    private void changeOtherImageOrder() {
        // Each pick gets its index plus one; picks whose ID is not in the current datas are
        // skipped.
        for (int i = 0; i < finalDatas.size(); i++) {
            ImageCell data = finalDatas.get(i);
            int position = getItemPositionInDatas(data.getId());
            if (position != -1) {
                setChoosedItemOrder(position, i + 1);
            }
        }
    }

    // 设置已经选中项顺序
    private void setChoosedItemOrder(int p, int order) {
        // Updates the stored order of the cell and the badge text.
        datas.get(p).setOrder(order);
        // Uses the same visible-child lookup as setItemSelected, so an off-screen cell keeps only
        // its stored order.
        int visP = gridView.getFirstVisiblePosition();
        View view = gridView.getChildAt(p - visP);
        View v = getView(p, view, gridView);
        Button btnCount = (Button)v.findViewById(R.id.btnCount);
        btnCount.setText(String.valueOf(order));
    }

    /**
     * 根据给定的id，在finalDatas中查找相同id
     */
    public int getItemPositionInFinalDatas(long id) {
        // Returns the first matching index, or -1 when the ID has not been picked.
        int p = -1;
        for (int i = 0; i < finalDatas.size(); i++) {
            if (id == finalDatas.get(i).getId()) {
                p = i;
                break;
            }
        }
        return p;
    }

    public boolean isFolder(int position) {
        return datas.get(position).getType().equals(ImageCellType.FOLDER);
    }

    public String getPath(int position) {
        return this.datas.get(position).getPath();
    }

    public ImageItemClickListener getImageItemClickListener() {
        return imageItemClickListener;
    }

    public void setImageItemClickListener(ImageItemClickListener imageItemClickListener) {
        this.imageItemClickListener = imageItemClickListener;
    }

    /**
     * position is an index into finalDatas, in pick order, not a grid position; nothing happens if
     * that pick is not in the current datas.
     */
    public void dismissSelect(int position) {
        if (finalDatas != null && finalDatas.size() > position) {
            int positionInDatas = getItemPositionInDatas(finalDatas.get(position).getId());
            if (positionInDatas != -1) {
                doItemCancel(positionInDatas, position);
                showChoosedImageSum();
            }
        }
    }

    /**
     * 根据给定的id，在datas中查找相同id
     */
    public int getItemPositionInDatas(long id) {
        // Returns the first grid index with this ID, or -1.
        int p = -1;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getId() == id) {
                p = i;
                break;
            }
        }
        return p;
    }

    /**
     * Swaps two picks and then renumbers them; for example, swapping 0 and 2 in A, B, C gives C as
     * 1, B as 2 and A as 3. Indices that are too large are ignored.
     */
    public void moveSelected(int fromPosition, int toPosition) {
        if (finalDatas != null && finalDatas.size() > fromPosition && finalDatas.size() > toPosition) {
            Collections.swap(finalDatas, fromPosition, toPosition);
            if (isShowSelectOrder) {
                changeOtherImageOrder();
            }
        }
    }

    public ImageCell getImageFinalItem(int selectedPos) {
        // Returns null when selectedPos is not below the number of picks.
        return finalDatas.size() > selectedPos ? finalDatas.get(selectedPos) : null;
    }

    public interface ImageItemClickListener {
        void onImageItemClick(ImageCell cell, boolean select);
    }

}
