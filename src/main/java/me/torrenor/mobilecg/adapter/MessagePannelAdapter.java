/*
 * Shows an array of message strings in a list, where each row is a MessagePanelItem drawn with the
 * style given to init. setData swaps the message and color arrays without calling
 * notifyDataSetChanged, so callers must refresh the list themselves.
 */
package me.torrenor.mobilecg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import me.torrenor.mobilecg.adapter.item.MessagePanelItem;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.IMessagePannel;

public class MessagePannelAdapter extends BaseAdapter {

    Context mContext;
    IImageUtils imageUtils;
    private String[] datas;
    private int[] colors;
    private IMessagePannel.Style style;

    private MessagePannelAdapter(Context context) {
        mContext = context;
        imageUtils = ImageUtils.getInstance_(this.mContext);
    }

    public static MessagePannelAdapter getInstance_(Context context) {
        return new MessagePannelAdapter(context);
    }

    public void init(IMessagePannel.Style style) {
        this.style = style;
    }

    /**
     * Each row receives both whole arrays plus its position.
     */
    public void setData(String[] msgs, int[] colors) {
        datas = msgs;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        // With no data set, the list reports zero rows.
        return datas == null ? 0 : datas.length;
    }

    @Override
    public Object getItem(int position) {
        return datas == null ? null : datas[position];
    }

    @Override
    public long getItemId(int position) {
        // -1 is returned only when no data has been set.
        return datas == null ? -1 : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MessagePanelItem item = null;

        // With no data, getView returns null.
        if (datas == null) {
            item = null;
        } else {
            if (view == null) {
                item = MessagePanelItem.build(mContext);
            } else {
                item = (MessagePanelItem)view;
            }

            item.setStyle(style);
            item.bind(datas, colors, position);
        }

        return item;
    }

}
