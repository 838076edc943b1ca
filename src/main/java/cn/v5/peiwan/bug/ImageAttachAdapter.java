/*
 * List adapter for report image attachments. init creates the backing list and stores the item
 * listener, addAll replaces the list's contents, and getView binds each row into a reused
 * ImageAttachItem. init must run before any other call, because the list is null until then.
 */
package cn.v5.peiwan.bug;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.listener.ItemListener;

public class ImageAttachAdapter extends BaseAdapter {
    private Context context_;
    private Object view_;
    private List<ImageAttach> datas;
    private ItemListener listener;

    private ImageAttachAdapter(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static ImageAttachAdapter getInstance_(Context context, Object view) {
        return new ImageAttachAdapter(context, view);

    }

    public static ImageAttachAdapter getInstance_(Context context) {

        return getInstance_(context, null);

    }

    private void init_() {

    }

    public void init(ItemListener listener) {
        datas = new ArrayList<ImageAttach>();
        this.listener = listener;
    }

    /**
     * Clears first, so the given list replaces the current contents rather than being appended to
     * them.
     */
    public void addAll(List<ImageAttach> temps) {
        datas.clear();
        this.datas.addAll(temps);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; changes made through it appear on screen only after refresh.
     */
    public List<ImageAttach> getDatas() {
        return datas;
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
        ImageAttachItem view;
        if (convertView == null) {
            view = ImageAttachItem.build(context_);
        } else {
            view = (ImageAttachItem) convertView;
        }
        // The fourth argument is 7 minus the row count. With 3 rows it is 4; with 7 rows it is 0,
        // and tapping the add tile then shows a toast instead of opening the picker.
        view.bind(datas.get(position), position, 6 - this.getCount() + 1, listener);
        return view;
    }
}
