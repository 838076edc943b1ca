/*
 * Feeds a PinnedSectionListView with a mixed list of LetterHeader, DuduContact, String and
 * DuduGroup objects, and picks each row's view from the runtime class of the entry. The setters
 * only store display options. They take effect when getView next builds or rebinds a contact or
 * letter row, so callers set them before setData or addData triggers a redraw. Right-thumb clicks
 * on contact rows come back through onClick, which forwards them to the ContactClickListener.
 * performContactSelect changes a contact's select status and its check icon in place. Letter
 * headers are disabled for clicks and pinned at the top while scrolling, and findIndexOf locates
 * them for jumps.
 */
package me.torrenor.mobilecg.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.item.ContactAdapterItem;
import me.torrenor.mobilecg.adapter.item.ItemIndicator;
import me.torrenor.mobilecg.adapter.item.MyGroupsViewItem;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.listener.ItemViewListener;
import me.torrenor.mobilecg.model.LetterHeader;
import me.torrenor.mobilecg.util.AnimUtils;
import me.torrenor.mobilecg.util.interfaces.IAnimUtils;
import me.torrenor.mobilecg.views.ContactSpliter;
import me.torrenor.mobilecg.views.PinnedSectionListView;

/**
 * 通讯录/分组列表adapter
 */

public class ContactListAdapter extends BaseAdapter implements
        ItemViewListener, PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * View type ids returned by getItemViewType. They must stay within 0 to VIEW_TYPE_COUNT - 1,
     * because ListView uses them as indexes into its pools of recycled views.
     */
    private static final int VIEW_TYPE_INDICATOR = 0;
    private static final int VIEW_TYPE_CONTACT = 1;
    private static final int VIEW_TYPE_FUNCTION = 2;
    private static final int VIEW_TYPE_STRING = 3;
    private static final int VIEW_TYPE_GROUP = 4;

    /**
     * Five types, one more than the highest id (4), as getViewTypeCount must report.
     */
    private static int VIEW_TYPE_COUNT = VIEW_TYPE_GROUP + 1;
    /**
     * 是否显示nickname
     */
    private boolean showNickname;
    /**
     * 联系人名称字体颜色
     */
    private int contactNameTextColor = 0;
    /**
     * 是否显示右侧图标
     */
    private boolean rightThumbVisible = false;

    /**
     * These display flags are copied onto each ContactAdapterItem in getContactView. Changing one
     * has no effect on rows until they are rebound.
     */
    private boolean actionLayoutVisible = true;

    private boolean imageContactActionVisible = true;

    private boolean imageContactActionBackgroundEnabled;

    private boolean soundEffectsEnabled;

    /**
     * 右侧图标事件监听
     */
    private boolean rightThumbOnClickListenerEnabled;
    /**
     * 右侧图标触摸事件监听
     */
    private boolean rightThumbOnTouchListenerEnabled;
    /**
     * 分割字母背景
     */
    private int indicatorBackgroundColor;
    /**
     * 分割字母字体颜色
     */
    private int indicatorTextColor;
    /**
     * 右侧图标文字内容
     */
    private int rightThumbText;

    /**
     * contactItemBackgroundColor is applied to every contact row on each bind.
     */
    private int contactItemBackgroundColor;
    private int viewSplitColor;
    /**
     * Receives right-thumb clicks forwarded by onClick. While it is null, those clicks are
     * dropped.
     */
    private ContactClickListener mListener = null;
    /**
     * UID of the group's creator. A contact with this UID gets a distinct name color unless
     * isAtContacts is true. A null value matches no contact, since equals(null) is false.
     */
    private String groupCreator;
    private boolean isAtContacts = false;

    public void setGroupCreator(String groupCreator) {
        this.groupCreator = groupCreator;
    }

    public void setIsAtContacts(boolean isAtContacts) {
        this.isAtContacts = isAtContacts;
    }

    /**
     * 数据源
     */
    private List<Object> datas;

    Context context;
    IAnimUtils animUtils;

    /**
     * Private, so instances come from getInstance_. The data list is created only by init or the
     * first setData, not here.
     */
    private ContactListAdapter(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * Must run before addData, addDatas or clear, which use datas without a null check. Calling it
     * again replaces the list without notifying the view.
     */
    public void init() {
        datas = new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    public static ContactListAdapter getInstance_(Context context) {
        return new ContactListAdapter(context);
    }

    /**
     * 初始化动画工具
     */
    void initialize() {
        animUtils = AnimUtils.getInstance_(context);
    }

    /**
     * Letter headers return false, so ListView neither highlights nor reports clicks on them.
     * Every other row type is clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_INDICATOR) {
            return false;
        } else {
            return true;
        }
    }

    public List<Object> getData() {
        return datas;
    }

    /**
     * Linear scan for the first LetterHeader whose letter equals the argument, used to jump to a
     * section. For example, data [header "A", contact, header "B"] with "B" gives 2. Returns -1 if
     * nothing matches or no data is set.
     */
    public int findIndexOf(String letter) {
        for (int i = 0; i < getCount(); i++) {
            Object obj = datas.get(i);
            if (obj instanceof LetterHeader) {
                String str = ((LetterHeader) obj).getLetter();
                if (str.equals(letter)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 设置数据源
     *
     * @param mDatas
     */
    public synchronized void setData(List<Object> mDatas) {
        // Reuses the existing list, so a reference taken from getData sees the new content. The
        // entries are copied, so later changes to mDatas do not reach the adapter.
        if (datas == null) {
            datas = new ArrayList<Object>();
        } else {
            datas.clear();
        }
        datas.addAll(mDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero before init or setData, so the adapter can be attached before any data arrives.
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across data changes.
        return position;
    }

    public void setContactItemBackgroundColor(int contactItemBackgroundColor) {
        this.contactItemBackgroundColor = contactItemBackgroundColor;
    }

    public void setViewSplitColor(int viewSplitColor) {
        this.viewSplitColor = viewSplitColor;
    }

    public void setShowNickname(boolean showNickname) {
        this.showNickname = showNickname;
    }

    public void setContactNameTextColor(int contactNameTextColor) {
        this.contactNameTextColor = contactNameTextColor;
    }

    public void setRightThumbVisible(boolean rightThumbVisible) {
        this.rightThumbVisible = rightThumbVisible;
    }

    public void setRightThumbText(int rightThumbText) {
        this.rightThumbText = rightThumbText;
    }

    public void setActionLayoutVisible(boolean actionLayoutVisible) {
        this.actionLayoutVisible = actionLayoutVisible;
    }

    public void setImageContactActionBackgroundEnabled(boolean imageContactActionBackgroundEnabled) {
        this.imageContactActionBackgroundEnabled = imageContactActionBackgroundEnabled;
    }

    public void setImageContactActionVisible(boolean imageContactActionVisible) {
        this.imageContactActionVisible = imageContactActionVisible;
    }

    public void setSoundEffectsEnabled(boolean soundEffectsEnabled) {
        this.soundEffectsEnabled = soundEffectsEnabled;
    }

    public void setRightThumbOnClickListenerEnabled(
            boolean rightThumbOnClickListenerEnabled) {
        this.rightThumbOnClickListenerEnabled = rightThumbOnClickListenerEnabled;
    }

    public void setRightThumbOnTouchListenerEnabled(
            boolean rightThumbOnTouchListenerEnabled) {
        this.rightThumbOnTouchListenerEnabled = rightThumbOnTouchListenerEnabled;
    }

    public void setIndicatorBackgroundColor(int indicatorBackgroundColor) {
        this.indicatorBackgroundColor = indicatorBackgroundColor;
    }

    public void setIndicatorTextColor(int indicatorTextColor) {
        this.indicatorTextColor = indicatorTextColor;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Dispatch on the entry's type. FUNCTION rows and unknown types get no binding, and the
        // view passed in is returned unchanged.
        int type = getItemViewType(position);
        View result = v;
        switch (type) {
            case VIEW_TYPE_INDICATOR:
                result = getLetterView(position, v);
                break;
            case VIEW_TYPE_CONTACT:
                result = getContactView(position, v);
                break;
            case VIEW_TYPE_STRING:
                result = getStringView(position, v);
                break;
            case VIEW_TYPE_GROUP:
                result = getGroupView(position, v);
                break;
            case VIEW_TYPE_FUNCTION: {
                break;
            }
            default:
                break;
        }
        return result;
    }

    private View getGroupView(int position, View v) {
        // The last-row flag passed to bind is true only at position getCount() - 1; for example,
        // with 5 entries only position 4 gets true.
        DuduGroup group = (DuduGroup) getItem(position);
        MyGroupsViewItem viewItem;
        if (v == null) {
            viewItem = MyGroupsViewItem.build(context);
        } else {
            viewItem = (MyGroupsViewItem) v;
        }
        //判断是否是最后一项
        viewItem.bind(group, position == getCount() - 1);
        return viewItem;
    }

    @NonNull
    private View getLetterView(int position, View v) {
        LetterHeader header = (LetterHeader) getItem(position);
        ItemIndicator indicator;
        if (v == null) {
            indicator = ItemIndicator.build(context);
        } else {
            indicator = (ItemIndicator) v;
        }
        // Colors are set before bind on every call, because the indicator may be recycled from
        // another header.
        indicator.setIndicatorBackgroundColor(indicatorBackgroundColor);
        indicator.setTxtIndicatorTextColor(indicatorTextColor);
        indicator.bind(header);
        return indicator;
    }

    @NonNull
    private View getContactView(int position, View v) {
        DuduContact contact = (DuduContact) getItem(position);
        ContactAdapterItem item;
        if (v == null) {
            item = ContactAdapterItem.build(context);
        } else {
            item = (ContactAdapterItem) v;
        }
        // Every option is reapplied on each bind, since a recycled item still carries the previous
        // contact's state.
        item.setContactItemBackground(contactItemBackgroundColor);
        // Unless the configured color is the white resource, the field itself is overwritten for
        // each row. The creator's row gets the creator color (when isAtContacts is false) and
        // every other row gets A1. White is never assigned here, so once chosen it stays.
        if (contactNameTextColor != R.color.solrofen_bg_white) {
             contactNameTextColor = contact.getDuduUid().equals(groupCreator)&&!isAtContacts?R.color.solrofen_group_creator_name:R.color.solrofen_A1;
        }
        item.setContactNameTextColor(contactNameTextColor);
        item.setRightThumbVisible(rightThumbVisible);
        item.setRightThumbText(rightThumbText);
        item.setActionLayoutVisible(actionLayoutVisible);
        item.setNickname(contact, showNickname);
        // The select status decides the action icon's background; performContactSelect changes
        // that status later.
        item.setImageContactActionBackground(
                imageContactActionBackgroundEnabled, contact.getSelectStatus());
        item.setImageContactActionVisible(imageContactActionVisible);
        item.setSoundEffectsEnable(soundEffectsEnabled);
        item.setRightThumbOnTouchListener(rightThumbOnTouchListenerEnabled);
        // Passes this adapter as the ItemViewListener along with the row position, so thumb clicks
        // arrive at onClick below.
        item.setRightThumbOnClickListener(position, this,
                rightThumbOnClickListenerEnabled);
        item.bind(contact, position);
        return item;
    }

    /**
     * Plain String entries are shown as ContactSpliter rows carrying the text.
     */
    private View getStringView(int position, View reusedView) {
        String label = (String) getItem(position);
        ContactSpliter spliter;
        if (reusedView == null) {
            spliter = ContactSpliter.build(context);
        } else {
            spliter = (ContactSpliter) reusedView;
        }
        spliter.bind(label);
        return spliter;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * 获取view的类型
     */
    @Override
    public int getItemViewType(int position) {
        Object mObject = datas.get(position);
        // The checks run in this order. Any entry that is none of the four classes falls through
        // to VIEW_TYPE_FUNCTION.
        return mObject instanceof LetterHeader ? VIEW_TYPE_INDICATOR : mObject instanceof DuduContact ? VIEW_TYPE_CONTACT : mObject instanceof String ? VIEW_TYPE_STRING : mObject instanceof DuduGroup ? VIEW_TYPE_GROUP : VIEW_TYPE_FUNCTION;
    }

    /**
     * 添加数据
     *
     * @param data
     */
    public void addData(final Object data) {
        // Appends at the end and redraws the list. init or setData must have run first.
        datas.add(data);
        notifyDataSetChanged();
    }

    /**
     * 批量添加数据
     *
     * @param listDatas
     */
    public void addDatas(List listDatas) {
        // Takes a raw List, so entries of any class are accepted. Unknown classes become FUNCTION
        // rows.
        datas.addAll(listDatas);
        notifyDataSetChanged();
    }

    /**
     * 清除数据
     */
    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    public interface ContactClickListener {
        void contactActionClick(int position, View view);
    }

    public void setContactClickListener(ContactClickListener listener) {
        mListener = listener;
    }

    /**
     * Reached from a contact row's right thumb, as wired in getContactView. Forwards the position
     * and view only if a listener has been set.
     */
    @Override
    public void onClick(int position, View view) {
        if (mListener != null) {
            mListener.contactActionClick(position, view);
        }
    }

    /**
     * Long clicks are accepted and ignored.
     */
    @Override
    public void onLongClick(int position, View view) {

    }

    /**
     * Only letter headers stay pinned at the top of the PinnedSectionListView while their section
     * scrolls.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == VIEW_TYPE_INDICATOR;
    }

    /**
     * Updates the model and the given row view directly, without notifyDataSetChanged. A contact
     * with status 2 is left untouched, icon included. Otherwise the status becomes 1 when selected
     * and 0 when not. Entries that are not contacts still get the icon change and animation. The
     * view must contain contact_action_thumb and contact_action_layout.
     */
    public void performContactSelect(View view, int position, boolean isSelected) {
        Object obj = datas.get(position);
        if (obj instanceof DuduContact) {
            if (((DuduContact) obj).getSelectStatus() == 2) {    //如果为灰选不允许操作
                return;
            }
            ((DuduContact) obj).setSelectStatus(isSelected ? 1 : 0);
        }
        ImageView img = (ImageView) view.findViewById(R.id.contact_action_thumb);
        RelativeLayout out = (RelativeLayout) view
                .findViewById(R.id.contact_action_layout);
        if (isSelected) {
            img.setBackgroundResource(R.drawable.solrofen_ic_contact_select);
        } else {
            img.setBackgroundResource(R.drawable.solrofen_ic_check_normal);
        }
        // Plays the scale animation on the action layout after the icon change, with null as the
        // second argument.
        animUtils.scaleButton(out, null);

    }


    /**
     * Scans a snapshot copy of the rows for a contact with the same UID, and on the first match
     * redraws the list once. The passed contact is not stored, so the redraw only re-reads the
     * entries already held. With no match, nothing happens.
     */
    public synchronized void updateContact(DuduContact contact) {
        List<Object> datas = new ArrayList<>();
        datas.addAll(this.datas);
        for (Object data : datas) {
            if (data instanceof DuduContact && ((DuduContact) data).getDuduUid().equals(contact.getDuduUid())) {
                notifyDataSetChanged();
                break;
            }
        }

    }

}
