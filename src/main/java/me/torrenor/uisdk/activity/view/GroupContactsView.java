/*
 * The members section of a group settings screen: a grid of member tiles followed by action tiles.
 * afterViews stores the group and the owner flag, attaches the adapter and asks groupActions for
 * members. groupActions replies through the IGroupActionView callbacks, which post to
 * UiThreadExecutor and then run the underscore methods that update the shared fields. The add tile
 * first loads the full member list, then opens a contact picker. Contacts chosen in the picker
 * come back through onActivityResult and are sent to groupActions, whose result lands in
 * addGroupContactResult.
 */
package me.torrenor.uisdk.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;
import me.torrenor.mobilecg.model.SerializableContactsArray;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.ContactSelectHandler;
import me.torrenor.mobilecg.util.DialogHandle;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.interfaces.IDialogHandle;
import me.torrenor.mobilecg.viewinterfaces.IGroupActionView;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.activity.GroupContactAddActivity;
import me.torrenor.uisdk.activity.GroupContactRemoveActivity;
import me.torrenor.uisdk.activity.GroupContactsActivity;
import me.torrenor.uisdk.activity.adapter.GroupContactAdapter;
import me.torrenor.uisdk.activity.view.interfaces.ISettingActivity;

public class GroupContactsView extends RelativeLayout implements GroupContactAdapter.ContactActionListener, IGroupActionView {

	/**
	 * The preview asks for this many members, or one fewer for the owner. With one fewer, owner
	 * and non-owner grids both hold eight tiles: 6+2 or 7+1.
	 */
	private static final int MAX_SHOW_NUMBER = 7;

	IGroupActions groupActions;

	GroupContactAdapter contactAdapter;

	private IDialogHandle dialogHandle;

	TextView tvContactsMore;

	GridView gvGroupContacts;

	//activity转换接口
	ISettingActivity settingActivity;

	/**
	 * The preview list from the last limited load.
	 */
	private DuduGroupContact[] groupContacts;
	/**
	 * The full list from the last load with limit 0, used when opening the add screen.
	 */
	private DuduGroupContact[] groupContactsAll;
	/**
	 * Zero until the first member response arrives, so the first count text shown by afterViews
	 * reads 0.
	 */
	private int groupMemberCount;//群成员数量
	private DuduGroup duduGroup;
	private boolean isOwner;

	private boolean alreadyInflated_ = false;

	public GroupContactsView(Context context) {
		super(context);
		init_();
	}

	public static GroupContactsView build(Context context) {
		GroupContactsView instance = new GroupContactsView(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// inflate the layout only once, whether built in code or from XML
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.solrofen_view_group_contact, this);
			onViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Passing this as the view makes groupActions deliver its responses to the callbacks in
		// this class.
		groupActions = GroupActions.getInstance_(getContext(), this);
		contactAdapter = GroupContactAdapter.getInstance_(getContext(), this);
		dialogHandle = DialogHandle.getInstance_();
		settingActivity = (ISettingActivity) ReflectInterfaceProxy.newInstance(ISettingActivity.class, getContext());
	}

	public void onViewChanged(View hasViews) {
		tvContactsMore = (TextView) hasViews.findViewById(R.id.tv_contacts_more);
		gvGroupContacts = (GridView) hasViews.findViewById(R.id.gv_group_contact);
		View groupContactDetail = hasViews.findViewById(R.id.rl_group_contact_detail);
		// Listeners are attached only when the layout contains these views.
		if (groupContactDetail != null) {
			groupContactDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showAllContactsClick();
				}
			});
		}
		if (gvGroupContacts != null) {
			gvGroupContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					itemClick(position);
				}
			});
		}
	}

	/**
	 * Must be called after inflation, since it uses gvGroupContacts and tvContactsMore.
	 */
	public void afterViews(final DuduGroup duduGroup, boolean isOwner) {
		this.isOwner = isOwner;
		this.duduGroup = duduGroup;

		contactAdapter.setContactActionInterface(GroupContactsView.this);
		gvGroupContacts.setAdapter(contactAdapter);

		setContactsCount();
		loadGroupContacts();
	}

	private void setContactsCount() {
		String txtStr = getResources().getString(R.string.solrofen_group_setting_contact_all, groupMemberCount);
		tvContactsMore.setText(txtStr);
	}

	private void loadGroupContacts() {
		//读取显示最大数目内成员
		groupActions.loadGroupContacts(duduGroup.getGroupId(), isOwner ? (MAX_SHOW_NUMBER - 1) : MAX_SHOW_NUMBER);
	}

	private void loadGroupContactsAll() {
		//读取组内所有成员
		groupActions.loadGroupContacts(duduGroup.getGroupId(), 0);
	}

	/**
	 * Reloads only the limited preview and its total count.
	 */
	public void refreshViews() {
		loadGroupContacts();
	}

	@Override
	public void getDuduGroupContactsAllResp(final DuduGroupContact[] groupContacts, final int contactsCount) {
		// Responses may come off the main thread. The work is posted so that views and fields are
		// only touched on the UI thread.
		UiThreadExecutor.runTask(new Runnable() {
			@Override
			public void run() {
				getDuduGroupContactsAllResp_(groupContacts, contactsCount);
			}
		});
	}

	@Override
	public void getDuduGroupContactsWithGroupResp(Object[] groupContactsWithGroup) {

	}

	@Override
	public void setNeedValidationResp(String groupId, int status, boolean isNeedValidate) {
	}


	@Override
	public void modifyGroupAvatarResp(String groupId, int status) {
	}

	@Override
	public void modifyGroupNameAndDescriptionResp(String groupId, int status) {

	}

	@Override
	public void applyJoinGroupResult(int status) {
	}

	void getDuduGroupContactsAllResp_(final DuduGroupContact[] groupContacts, final int contactsCount) {
		// Kept so getAllContacts can pass the current members to the built-in add screen.
		groupContactsAll = groupContacts;

		ContactSelectHandler contactSelectHandler = CGSDKClientImpl.getInternalInstance().getContactSelectHandler();
		// When the SDK client registers its own contact-select activity, that activity is used. It
		// gets the current members as already selected and returns its choice under request code
		// 1008.
		if (contactSelectHandler != null && contactSelectHandler.getContactSelectActivity() != null) {
			Intent intent = new Intent(getContext(), contactSelectHandler.getContactSelectActivity());
			ArrayList<DuduContact> contacts = new ArrayList<DuduContact>();

			if (groupContacts != null) {
				for (int i = 0; i < groupContacts.length; i++) {
					DuduGroupContact duduGroupContact = groupContacts[i];
					contacts.add(duduGroupContact.getContact());
				}
			}
			intent.putExtra("already_selected_contacts", contacts);
			((Activity) getContext()).startActivityForResult(intent, 1008);
			return;
		} else {
			Intent intent = new Intent(getContext(), GroupContactAddActivity.class);
			SerializableContactsArray contactsArray = new SerializableContactsArray();
			contactsArray.setContactsArray(getAllContacts());

			// Otherwise the built-in add screen gets the member contacts (null if no full list is
			// stored) and the group object.
			intent.putExtra("dudu_contacts", contactsArray);
			intent.putExtra("group_id", duduGroup);
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}

	@Override
	public void createGroupResult(int status, DuduGroup duduGroup, int maxContactsInGroup) {
	}

	@Override
	public void quitGroupResult(int status, String groupId) {
	}


	@Override
	public void deleteGroupResult(int status, String groupId) {
	}


	@Override
	public void addGroupContactResult(final int status, final int maxContactsIngroup) {
		UiThreadExecutor.runTask(new Runnable() {
			@Override
			public void run() {
				addGroupContactResult_(status, maxContactsIngroup);
			}
		});
	}

	public void addGroupContactResult_(int status, int maxContactsInGroup) {
		// Closed first on every status, because addContactToGroup opened it before the request.
		dialogHandle.closeProgressDialog();
		switch (status) {
			// Statuses 2000 and 4041 end silently. Status 4042 shows the limit passed in, and 444
			// asks for a network connection. Any other status shows a server error.
			case 2000:
				return;
			case 4041:
				return;
			case 4042:
				Toast.makeText(
						getContext(),
						getResources().getString(
								R.string.solrofen_create_group_fail_reach_max,maxContactsInGroup
								),
						Toast.LENGTH_SHORT).show();
				return;
			case 444:
				Toast.makeText(getContext(), R.string.solrofen_need_network, Toast.LENGTH_SHORT).show();
				return;
			default:
				Toast.makeText(getContext(), R.string.solrofen_server_error, Toast.LENGTH_SHORT).show();
				return;

		}

	}

	@Override
	public void approveGroupContactResult(GroupContactRecord groupContact, String groupId, int status, int maxContactsInGroup) {
	}

	@Override
	public void removeGroupContactResult(int status) {

	}

	@Override
	public void getDuduGroupContactsResp(final DuduGroupContact[] groupContacts, final int contactsCount) {
		UiThreadExecutor.runTask(new Runnable() {
			@Override
			public void run() {
				getDuduGroupContactsResp_(groupContacts, contactsCount);
			}
		});
	}

	void getDuduGroupContactsResp_(final DuduGroupContact[] groupContacts, final int contactsCount) {
		// Stores the preview and total count, then rebuilds the tile list.
		this.groupContacts = groupContacts;
		groupMemberCount = contactsCount;

		List<Object> contactsList = new ArrayList<Object>();
		setContactsCount();

		if (groupContacts != null) {
			for (int i = 0; i < groupContacts.length; i++) {
				contactsList.add(groupContacts[i]);
			}
		}
		// The add tile (type 1) always comes after the members, so the list is never empty. The
		// remove tile (type 2) is added for owners only.
		contactsList.add(new ContactActionItem(1, R.drawable.solrofen_ic_group_contact_add));
		if (isOwner) {
			contactsList.add(new ContactActionItem(2, R.drawable.solrofen_ic_group_contact_remove));
		}

		// four items per row
		if (contactsList.size() % 4 == 0) {
			setHeight((int) Math.floor(contactsList.size() / 4));
		} else {
			setHeight((int) Math.floor(contactsList.size() / 4) + 1);
		}

		contactAdapter.setData(contactsList);
	}

	private void setHeight(int rowNum) {
		Resources resource = getResources();
		// Height is rows×tile height plus (rows−1) gaps. Example: 2 rows give 2 tile heights and 1
		// gap.
		float height = resource.getDimension(R.dimen.solrofen_group_contact_layout_h) * rowNum +
				(rowNum - 1) * resource.getDimension(R.dimen.solrofen_group_contact_vertical_s);

		ViewGroup.LayoutParams params = gvGroupContacts.getLayoutParams();
		params.height = (int) height;
		gvGroupContacts.setLayoutParams(params);
	}

	@Override
	public void doContactAction(boolean isAdd) {
		// Adding first fetches the full member list. The picker opens only when that response
		// arrives.
		if (isAdd) {
			loadGroupContactsAll();
		} else {//踢人
			Intent intent = new Intent(getContext(), GroupContactRemoveActivity.class);
			intent.putExtra("group_id", duduGroup);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}

	void itemClick(int position) {

	}

	void showAllContactsClick() {
		Intent intent = new Intent(getContext(), GroupContactsActivity.class);
		intent.putExtra("group_id", duduGroup);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/**
	 * Returns null until an all-members load has completed. Otherwise returns one contact per
	 * stored group contact, in the same order.
	 */
	private DuduContact[] getAllContacts() {
		DuduContact[] contacts = null;
		if (groupContactsAll == null) {
			return null;
		}

		if (groupContactsAll != null) {
			contacts = new DuduContact[groupContactsAll.length];//显示组内成员

			int i = 0;
			for (DuduGroupContact duduGroupContact : groupContactsAll) {
				contacts[i] = duduGroupContact.getContact();
				i++;
			}
		}
		return contacts;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1008:
				if (resultCode == Activity.RESULT_OK) {
					// The picker returns its choice in the selected_contacts extra.
					ArrayList<DuduContact> selectedContacts = (ArrayList<DuduContact>) data.getSerializableExtra("selected_contacts");
					addContactToGroup(selectedContacts);
				}
				break;
		}
	}

	void addContactToGroup(ArrayList<DuduContact> contacts) {
		// The dialog is shown before the size check. When no request is sent, the else branch has
		// to close it again.
		dialogHandle.showProgressDialog(getContext(), R.string.solrofen_tip_dialog_waiting);
		// A null or empty selection sends no request and shows a toast asking for at least one
		// contact.
		if (contacts != null && contacts.size() >= 1) {
			DuduContact[] contactsArray = contacts.toArray(new DuduContact[contacts.size()]);
			groupActions.addContactsIntoGroup(contactsArray, duduGroup);

		} else {
			dialogHandle.closeProgressDialog();
			MainApp.getInstance().toast(R.string.solrofen_need_at_least_one);
		}
	}
}
