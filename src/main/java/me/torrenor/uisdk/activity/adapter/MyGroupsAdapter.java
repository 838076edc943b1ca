/*
 * Feeds a list view with groups, one row each. The constructor leaves the list unset, so init must
 * run before setData or any count or view request, or those calls fail on a null list. getView
 * binds each group and tells the row whether it is the last one.
 */
package me.torrenor.uisdk.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.adapter.item.MyGroupsViewItem;
import me.torrenor.mobilecg.database.entity.DuduGroup;

public class MyGroupsAdapter extends BaseAdapter {

    private List<DuduGroup> datas;

    private Context initContext;

    private MyGroupsAdapter(Context context, Object rootView) {
        this.initContext = context;
        initFields();
    }

    public static MyGroupsAdapter getInstance_(Context context, Object rootView) {
        return new MyGroupsAdapter(context, rootView);
    }

    public static MyGroupsAdapter getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void initFields() {

    }

    public void init() {
        this.datas = new ArrayList<>();
    }

    public void setData(List<DuduGroup> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    /**
     * With 5 groups, only position 4 returns true.
     */
    private boolean isLastPosition(int position) {
        return getCount() == position + 1;
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public DuduGroup getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setData changes the order of the
        // groups.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGroupsViewItem view = null;
        if (null == convertView) {
            view = MyGroupsViewItem.build(initContext);
        } else {
            // Every row this adapter builds is a MyGroupsViewItem, so a recycled view is cast
            // without a check.
            view = (MyGroupsViewItem) convertView;
        }
        final DuduGroup group = getItem(position);
        view.bind(group, isLastPosition(position));
        return view;
    }
}
