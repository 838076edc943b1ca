/*
 * A four-column grid of menu entries backed by its own list copy. configMenuDatas fills the list
 * and sets the listener, enableMenus and disableMenus flip entries by code, and every change ends
 * with refreshUI so that the adapter rebinds the cells. A click passes through onMenuClick, which
 * forwards only enabled entries that are in range to the listener.
 */
package me.torrenor.uisdk.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.bean.FunctionMenuData;
import me.torrenor.mobilecg.listener.ItemClickListener;
import me.torrenor.uisdk.R;

/**
 * The "more" panel of the send editor: a grid of menu entries, each an icon (icon-font text or
 * an image resource) over its title. A click on an enabled entry goes to the listener given with
 * the data; disabled entries are dimmed and do not react.
 */
public class FunctionMenuView extends GridView {

    private static final int COLUMNS = 4;
    private static final float DISABLED_ALPHA = 0.4f;

    /**
     * Owned copy of the caller's list; the FunctionMenuData objects inside are shared, so
     * disabling one here changes the caller's object too.
     */
    private final List<FunctionMenuData> menuDatas = new ArrayList<>();
    private ItemClickListener<FunctionMenuData> itemClickListener;
    /**
     * Created with the field, before the constructor runs init, so setAdapter there already has
     * it.
     */
    private final MenuAdapter adapter = new MenuAdapter();

    public FunctionMenuView(Context context) {
        super(context);
        init();
    }

    public FunctionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setNumColumns(COLUMNS);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setBackgroundResource(R.color.solrofen_bg_main);
        // The same dimension is used for padding on all sides and for the vertical gap between
        // rows.
        int padding = getResources().getDimensionPixelSize(R.dimen.solrofen_function_menu_padding);
        setPadding(padding, padding, padding, padding);
        setVerticalSpacing(padding);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuClick(position);
            }
        });
    }

    /**
     * Replaces the entries with a copy of the list and sets who receives the clicks.
     */
    public void configMenuDatas(List<FunctionMenuData> datas, ItemClickListener<FunctionMenuData> listener) {
        // Cleared first, so a null list leaves the menu empty instead of keeping the old entries.
        menuDatas.clear();
        if (datas != null) {
            menuDatas.addAll(datas);
        }
        itemClickListener = listener;
        refreshUI();
    }

    /**
     * Draws every entry again from its data, including its enabled state.
     */
    public void refreshUI() {
        adapter.notifyDataSetChanged();
    }

    public void enableMenus(int... codes) {
        setMenusDisable(false, codes);
    }

    public void disableMenus(int... codes) {
        setMenusDisable(true, codes);
    }

    /**
     * Every entry whose code matches any given code is changed; codes with no entry are ignored,
     * and duplicate codes just set the same value again.
     */
    private void setMenusDisable(boolean disable, int... codes) {
        if (codes == null) {
            return;
        }
        for (FunctionMenuData data : menuDatas) {
            for (int code : codes) {
                if (data.getCode() == code) {
                    data.setDisable(disable);
                }
            }
        }
        refreshUI();
    }

    /**
     * Guards against stale positions, such as a click that arrives after the list has shrunk.
     */
    void onMenuClick(int position) {
        if (position < 0 || position >= menuDatas.size()) {
            return;
        }
        FunctionMenuData data = menuDatas.get(position);
        // Checked again here because onMenuClick can be called directly, not only through the
        // grid's disabled-item handling.
        if (data.isDisable() || itemClickListener == null) {
            return;
        }
        itemClickListener.onItemClick(data);
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuDatas.size();
        }

        @Override
        public FunctionMenuData getItem(int position) {
            return menuDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning false makes the grid ask isEnabled for each position.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * A disabled entry reports false, so the grid neither highlights it nor dispatches clicks
         * for it.
         */
        @Override
        public boolean isEnabled(int position) {
            return !getItem(position).isDisable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so both icon views' visibility and the alpha are set on every
            // bind; skipping one would leave a previous entry's state showing.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.solrofen_item_function_menu, parent, false);
            }
            FunctionMenuData data = getItem(position);
            TextView tvIcon = (TextView) view.findViewById(R.id.tv_function_menu_icon);
            ImageView imgIcon = (ImageView) view.findViewById(R.id.img_function_menu_icon);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_function_menu_title);

            // An image resource wins over the icon-font text when the entry has one.
            if (data.getIconResId() != null) {
                imgIcon.setImageResource(data.getIconResId());
                imgIcon.setVisibility(VISIBLE);
                tvIcon.setVisibility(GONE);
            } else {
                tvIcon.setText(data.getIconFontChar());
                tvIcon.setVisibility(VISIBLE);
                imgIcon.setVisibility(GONE);
            }
            tvTitle.setText(data.getTitle());
            // Example: a disabled entry is drawn at 0.4 opacity, and it returns to 1 when it is
            // enabled again and refreshed.
            view.setAlpha(data.isDisable() ? DISABLED_ALPHA : 1f);
            return view;
        }
    }
}
