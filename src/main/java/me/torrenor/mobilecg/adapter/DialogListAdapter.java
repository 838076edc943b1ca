/*
 * Feeds the list dialog one text row per string. getInstance_ makes the adapter, and init must
 * come before addAll or getCount because init creates the list. getView reuses a recycled
 * DialogListItem when it gets one and rebinds it with the text, its position, the row count and
 * the title flag.
 */
package me.torrenor.mobilecg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.adapter.item.DialogListItem;

/**
 * Rows of the list dialog: one text option per row.
 */
public class DialogListAdapter extends BaseAdapter {
    private List<String> datas;
    private boolean needTitle;
    Context context;

    private DialogListAdapter(Context context) {
        this.context = context;
    }

    public static DialogListAdapter getInstance_(Context context) {
        return new DialogListAdapter(context);
    }

    /**
     * needTitle tells the rows whether a title sits above them, which changes the first row's corners.
     */
    public void init(boolean needTitle) {
        this.needTitle = needTitle;
        // Calling init again drops the earlier rows without notifying the list.
        datas = new ArrayList<>();
    }

    public void addAll(List<String> list) {
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public String getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DialogListItem item;
        if (view == null) {
            item = DialogListItem.build(context);
        } else {
            // A recycled view here is taken to be a DialogListItem this adapter built.
            item = (DialogListItem) view;
        }
        // Position and count tell the row where it sits among the options.
        item.bind(getItem(position), position, getCount(), needTitle);
        return item;
    }
}
