/*
 * A grid cell that shows one group member's avatar and display name. The constructor creates the
 * user-info preferences and the face-text helper, so both exist before bind(). build() inflates
 * the layout once and finds the two views. bind() then fills them from a DuduGroupContact. The
 * cell shows the signed-in user's stored avatar when the contact is missing or has the stored uid.
 * The name is set only when a contact exists.
 */
package me.torrenor.uisdk.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.constant.ImageLoadType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.sp.UserInfoSP_;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.views.CGImageView;
import me.torrenor.uisdk.R;

public class GroupContactViewItem extends RelativeLayout {

	CGImageView ivAvatar;

	TextView tvNickName;

	UserInfoSP_ userInfoSp;

	IFaceUtils faceUtils;

	private boolean alreadyInflated_ = false;

	public GroupContactViewItem(Context context) {
		super(context);
		// Runs before any bind(), because bind() reads userInfoSp and faceUtils.
		init_();
	}

	public static GroupContactViewItem build(Context context) {
		GroupContactViewItem instance = new GroupContactViewItem(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// inflate the layout only once, whether built in code or from XML
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.solrofen_item_group_contact, this);
			onViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		userInfoSp = new UserInfoSP_(getContext());
		faceUtils = FaceUtils.getInstance_(getContext());
	}

	public void onViewChanged(View hasViews) {
		ivAvatar = (CGImageView) hasViews.findViewById(R.id.iv_avatar_contact);
		tvNickName = (TextView) hasViews.findViewById(R.id.tv_nickname);
	}

	public void bind(DuduGroupContact duduGroupContact, boolean isGroupCreator) {
		DuduContact contact = duduGroupContact.getContact();

		// A missing contact is only logged here; the rest of bind() still runs.
		if (contact == null) {
			Utils.debug("GroupContactViewItem contact is null @@@@Error " + duduGroupContact.getContactId());
		}
		// Example: if the stored uid matches the contact's uid, the avatar comes from the stored
		// avatarUrl, not from the contact record. A null contact also takes this branch, so the
		// cell still shows an image.
		if (contact != null && !userInfoSp.uid().get().equals(contact.getDuduUid())) {
			ivAvatar.load(contact.getAvatarUrl(), ImageLoadType.THUMB_ONLY, 0, null, null);
		} else {
			ivAvatar.load(userInfoSp.avatarUrl().get(), ImageLoadType.THUMB_ONLY, 0, null, null);
		}

		if (contact != null) {
			// The show name goes through faceUtils, which also receives the target TextView,
			// before the text is set.
			tvNickName.setText(faceUtils.getFaceTextImage(contact.getShowName(), tvNickName));

			// The creator's name gets its own colour. All other members use the standard colour.
			if (isGroupCreator) {
				tvNickName.setTextColor(getResources().getColor(R.color.solrofen_group_creator_name));
			} else {
				tvNickName.setTextColor(getResources().getColor(R.color.solrofen_A2));
			}
		}
	}
}
