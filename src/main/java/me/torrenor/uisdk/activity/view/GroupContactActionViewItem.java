/*
 * A grid cell that shows one action icon. build() calls onFinishInflate, which inflates the layout
 * once and finds the ImageView; bind() then sets the icon from the item and adds a click handler.
 * The handler drops clicks that Utils.isFastDoubleClick flags. Other clicks go to the listener,
 * with true for item type 1 and false for any other type.
 */
package me.torrenor.uisdk.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.torrenor.mobilecg.util.Utils;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.activity.adapter.GroupContactAdapter;

public class GroupContactActionViewItem extends RelativeLayout {

	ImageView ivAvatar;

	/**
	 * Set on the first onFinishInflate, so a later call from the framework does not inflate the
	 * layout again.
	 */
	private boolean alreadyInflated_ = false;

	public GroupContactActionViewItem(Context context) {
		super(context);
	}

	public static GroupContactActionViewItem build(Context context) {
		GroupContactActionViewItem instance = new GroupContactActionViewItem(context);
		// The constructor does not inflate anything, so code-built instances must call this before
		// bind(). Otherwise ivAvatar is still null.
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// inflate the layout only once, whether built in code or from XML
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.solrofen_item_group_contact_action, this);
			onViewChanged(this);
		}
		super.onFinishInflate();
	}

	public void onViewChanged(View hasViews) {
		ivAvatar = (ImageView) hasViews.findViewById(R.id.iv_avatar_contact);
	}

	public void bind(final ContactActionItem contactActionItem, final GroupContactAdapter.ContactActionListener actionListener) {
		ivAvatar.setBackgroundResource(contactActionItem.getAvatar());

		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick("group_contact_action_view_item")) {
					return;
				}
				if (actionListener != null) {
					actionListener.doContactAction(contactActionItem.getType() == 1 ? true : false);
				}
			}
		});
	}
}
