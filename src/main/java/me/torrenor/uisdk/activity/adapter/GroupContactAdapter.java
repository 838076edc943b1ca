/*
 * Feeds a list view with a mixed list of group contacts and action entries, each drawn by its own
 * row view. setData replaces the held items and refreshes the list. getItemViewType then sorts
 * each position by its runtime class, and getView builds or reuses the matching row and binds it.
 * Action rows receive whatever listener setContactActionInterface last stored, so it should be set
 * before the list is shown.
 */
package me.torrenor.uisdk.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.uisdk.activity.view.ContactActionItem;
import me.torrenor.uisdk.activity.view.GroupContactActionViewItem;
import me.torrenor.uisdk.activity.view.GroupContactViewItem;

public class GroupContactAdapter extends BaseAdapter {

    public interface ContactActionListener {
        void doContactAction(boolean isContactApply);
    }

    private ContactActionListener actionListener;
    public void setContactActionInterface(ContactActionListener actionListener) {
        // The stored listener may be null; getView passes it as it is to each action row when that
        // row is bound.
        this.actionListener = actionListener;
    }

    private List<Object> datas;

    private Object rootView;

    private Context initContext;
    Context context;

    private static final int VIEW_TYPE_ACTION = 0;
    private static final int VIEW_TYPE_CONTACT = 1;

    /**
     * The constructor is private, so instances come from getInstance_. The context is kept in
     * initContext and copied to context by initFields, and getView builds rows with it.
     */
    private GroupContactAdapter(Context context, Object rootView) {
        this.datas = new ArrayList<>();
        this.initContext = context;
        this.rootView = rootView;
        initFields();
    }

    public static GroupContactAdapter getInstance_(Context context, Object rootView) {
        return new GroupContactAdapter(context, rootView);
    }

    public static GroupContactAdapter getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void initFields() {
        this.context = initContext;

    }

    /**
     * Copies the items into the adapter's own list, so the caller's list can change later without
     * affecting the rows until setData runs again.
     */
    public  void setData(List<Object> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        // A position out of range yields null instead of an exception.
        if (i>=0 && i<datas.size()){
            return datas.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        switch (type) {
            case VIEW_TYPE_CONTACT:

                final DuduGroupContact groupContact = (DuduGroupContact) datas.get(i);
                GroupContactViewItem groupView = null;
                // A recycled view may be an action row, so it is reused only when it is already a
                // contact row; otherwise a new one is built.
                if (view == null) {
                    groupView = GroupContactViewItem.build(context);
                    view = groupView;
                } else if (view instanceof GroupContactViewItem) {
                    groupView = (GroupContactViewItem) view;
                } else {
                    groupView = GroupContactViewItem.build(context);
                    view = groupView;
                }
                // The second argument is true only for the item at position 0.
                groupView.bind(groupContact, i == 0);
                break;
            case VIEW_TYPE_ACTION:
                ContactActionItem actionItem = (ContactActionItem) datas.get(i);
                GroupContactActionViewItem actionViewItem = null;
                if (view == null) {
                    actionViewItem = GroupContactActionViewItem.build(context);
                    view = actionViewItem;
                } else if (view instanceof GroupContactActionViewItem){
                    actionViewItem = (GroupContactActionViewItem) view;
                } else {
                    actionViewItem = GroupContactActionViewItem.build(context);
                    view = actionViewItem;
                }
                actionViewItem.bind(actionItem, actionListener);
                break;
            default:
                break;

        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        Object mObject = datas.get(position);
        // Anything that is not a contact counts as an action, so the list must hold only
        // DuduGroupContact or ContactActionItem objects; any other type makes the cast in getView
        // throw.
        return mObject instanceof DuduGroupContact ? VIEW_TYPE_CONTACT : VIEW_TYPE_ACTION;
    }


}
