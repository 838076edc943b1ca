/*
 * Backs a list with SystemInfo rows, each shown by a SystemInfoItem bound to its position and row.
 */
package cn.v5.peiwan.bug;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The system information rows of a bug report; call init before use.
 */
public class SystemInfoAdapter extends BaseAdapter {
    private final Context context;
    private List<SystemInfo> datas;

    public SystemInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Until this runs datas is null, so addAll and getCount would throw; calling it again drops
     * the rows without a change notice.
     */
    public void init() {
        datas = new ArrayList<>();
    }

    public void addAll(List<SystemInfo> infos) {
        datas.addAll(infos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to SystemInfoItem, so convertView must come from this adapter.
        SystemInfoItem view = convertView == null ? SystemInfoItem.build(context) : (SystemInfoItem) convertView;
        view.bind(position, datas.get(position));
        return view;
    }
}
