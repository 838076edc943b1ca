/*
 * Runs a two-step group creation flow inside one activity. The first step is a group info input
 * fragment. The second is contact selection, done either by an external activity registered with
 * the SDK client's contact select handler or by a ContactsFragment shown in this activity. The
 * title bar's right button moves forward through the steps, and the back or cancel controls step
 * back or close the screen. Values reported through groupInfoReadyNext stay in fields until
 * createNewGroup sends them with the chosen contacts to the group actions object. The answer
 * returns through createGroupResult, and currentFragment tracks which step is showing.
 */
package me.torrenor.uisdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.activity.BaseActivity;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;
import me.torrenor.mobilecg.fragment.events.IActivityNext;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.ContactSelectHandler;
import me.torrenor.mobilecg.util.DialogHandle;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IDialogHandle;
import me.torrenor.mobilecg.viewinterfaces.IGroupActionView;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.activity.fragment.ContactsFragment;
import me.torrenor.uisdk.activity.fragment.GroupInfoInputFragment;
import me.torrenor.uisdk.activity.fragment.events.IGroupInfoReadyNext;

public class CreateGroupActivity extends BaseActivity implements IActivityNext,
		IGroupActionView, IGroupInfoReadyNext {

	private static final String FRAGMENT_GROUP_INFO_INPUT_TAG = "fragment_group_info_input";

	private static final String FRAGMENT_GROUP_CONTACT_SELECT_TAG = "fragment_group_contact_select";

	RelativeLayout fragmentContainer;

    IGroupActions groupActions;

	IDialogHandle dialogHandle;

    IEventSender eventSender;

	MainApp app;

	TextView mBtnRight;

	TextView tvTitle;

	TextView txtIconBack;

	RelativeLayout mLayoutRight;

	private ContactsFragment mcontactsFragment;

	private FragmentManager mFragmentManager;

	private Fragment currentFragment;

	private GroupInfoInputFragment groupInfoInputFragment;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the app, group actions, dialog and event sender fields
        // are already assigned when the base class onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This goes through the overridden setContentView, which binds the views and calls
        // afterViews, so the info step is already showing when onCreate returns.
        setContentView(R.layout.solrofen_activity_create_group);
    }

    private void init_(Bundle savedInstanceState) {
        app = MainApp.getInstance();
        groupActions = GroupActions.getInstance_(this, this);
        dialogHandle = DialogHandle.getInstance_();
        eventSender = EventSender.getInstance_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload rebinds the views and reruns afterViews, which shows the
        // info input fragment again.
        super.setContentView(layoutResID);
        onViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API 5 the platform does not route the back key to onBackPressed, so it is called
        // here; on newer versions super.onKeyDown handles it.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(android.app.Activity hasViews) {
        fragmentContainer = (RelativeLayout) hasViews.findViewById(R.id.rl_fragment_container);
        mBtnRight = (TextView) hasViews.findViewById(R.id.txt_right);
        tvTitle = (TextView) hasViews.findViewById(R.id.txt_title);
        txtIconBack = (TextView) hasViews.findViewById(R.id.txt_icon_back);
        mLayoutRight = (RelativeLayout) hasViews.findViewById(R.id.relative_title_right);

        // Only the listener targets are null-checked, but afterViews dereferences mBtnRight and
        // txtIconBack directly, so the layout must contain them.
        if (mLayoutRight != null) {
            mLayoutRight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CreateGroupActivity.this.nextStepClick();
                }
            });
        }
        if (txtIconBack != null) {
            txtIconBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateGroupActivity.this.backPress();
                }
            });
        }

        afterViews();
    }

	private String groupName;

	private String groupDesp;

	private String avatarUrl;

	private String picPath;

	private boolean needConfirm;

	void afterViews() {
		setTitleText(R.string.solrofen_title_group_list);

		mBtnRight.setVisibility(View.VISIBLE);
		txtIconBack.setTypeface(Typeface.DEFAULT);
		txtIconBack.setText(R.string.solrofen_app_cancel);

		mFragmentManager = getSupportFragmentManager();

		// The next button starts disabled and changes only through onNextBtnEnable.
		onNextBtnEnable(false);

		showGroupInfoInputFragment();
	}

	private void showGroupInfoInputFragment() {
		mBtnRight.setText(R.string.solrofen_register_next);
		tvTitle.setText(R.string.solrofen_group_create_new_title);
		// The same fragment instance is reused when returning from the contacts step, and it
		// receives the last picPath reported through groupInfoReadyNext, which is null on first
		// display.
		if (groupInfoInputFragment == null) {
			groupInfoInputFragment = new GroupInfoInputFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putString("pic_path", picPath);
		groupInfoInputFragment.setArguments(bundle);
		changeFragmentShowing(groupInfoInputFragment,
				FRAGMENT_GROUP_INFO_INPUT_TAG);
	}

	private void showSelectContactsFragment() {
		onNextBtnEnable(false);
		mBtnRight.setText(R.string.solrofen_register_done);
		tvTitle.setText(R.string.solrofen_group_add_members);

		// A new ContactsFragment is built every time, so going back and forward again starts with
		// a fresh selection.
		mcontactsFragment = new ContactsFragment();

		Bundle bundle = new Bundle();
		bundle.putBoolean("is_check", true);
		setFragmentArgument(mcontactsFragment, bundle);

		changeFragmentShowing(mcontactsFragment,
				FRAGMENT_GROUP_CONTACT_SELECT_TAG);
	}

	private void changeFragmentShowing(Fragment fragment, String tag) {
		// replace removes whatever fragment the container held. commitAllowingStateLoss lets the
		// commit go ahead after state is saved, at the risk of losing the transaction on restore.
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.rl_fragment_container, fragment, tag);
		ft.setCustomAnimations(android.R.anim.fade_in, 0);
		ft.commitAllowingStateLoss();
		// Set right away even though the commit runs asynchronously, so nextStepClick and
		// handleBackpress see the new step at once.
		currentFragment = fragment;
		setTitleBarStyle();
	}

	private void setFragmentArgument(Fragment fragment, Bundle bundle) {
		// 如果原先参数里有值，则以新的bundle覆盖相同key的值
		Bundle oldBundble = fragment.getArguments();
		// A freshly created fragment has no arguments, so the else branch sets the bundle. If that
		// throws, the error is only logged and the fragment keeps no arguments.
		if (oldBundble != null) {
			oldBundble.putAll(bundle);
		} else {
			try {
				fragment.setArguments(bundle);
			} catch (Exception e) {
				Utils.debug("StartActivity setFragmentArgument "
						+ e.getMessage());
			}
		}
	}

	void nextStepClick() {
		// Taps that come too quickly after the previous one are ignored, so a double tap cannot
		// start two transitions or two creation requests.
		if (!Utils.isFastDoubleClick()) {
			if (currentFragment instanceof GroupInfoInputFragment) {
				if (((GroupInfoInputFragment) currentFragment).canGoNext()) {
					((GroupInfoInputFragment) currentFragment).next();
					ContactSelectHandler contactSelectHandler = CGSDKClientImpl.getInternalInstance().getContactSelectHandler();
					// Request code 1007 must match the case in onActivityResult. Without a
					// registered activity, the in-app contacts step is shown.
					if (contactSelectHandler != null && contactSelectHandler.getContactSelectActivity() != null) {
						Intent intent = new Intent(this, contactSelectHandler.getContactSelectActivity());
						startActivityForResult(intent, 1007);
					} else {
						showSelectContactsFragment();
					}
				}
			} else {
				// Reached only on the contacts step, where mcontactsFragment has been created. The
				// cast assumes getSelectedContacts returns an ArrayList.
				ArrayList<DuduContact> contacts = (ArrayList<DuduContact>) mcontactsFragment
						.getSelectedContacts();
				createNewGroup(contacts);
			}
		}
	}

	private void createNewGroup(List<DuduContact> contacts) {
		// A null or empty selection only shows a toast and sends no request. For example, zero
		// selected contacts gives the need-at-least-one message.
		if (contacts != null && contacts.size() >= 1) {
			// The progress dialog stays open until createGroupResult_ closes it.
			dialogHandle.showProgressDialog(this, R.string.solrofen_tip_dialog_waiting);
			DuduContact[] contactsArray = contacts.toArray(new DuduContact[contacts.size()]);
			groupActions.createOneNewGroup(groupName, groupDesp, avatarUrl, needConfirm, contactsArray);
		} else {
			mApp.toast(R.string.solrofen_need_at_least_one);
		}
	}

	void backPress() {
		handleBackpress();
	}

	@Override
	public void onBackPressed() {
		handleBackpress();
	}

	private void setTitleBarStyle() {
	}

	@Override
	public void onNextBtnEnable(final boolean enable) {
        // May be called from a non-UI thread, so the view update is posted to the UI thread.
        UiThreadExecutor.runTask(() ->
                onNextBtnEnable_(enable));
    }

    void onNextBtnEnable_(boolean enable) {
        mLayoutRight.setEnabled(enable);
        mBtnRight.setEnabled(enable);
    }

	@Override
	public void groupInfoReadyNext(String groupName, String avatarUrl,
			String picPath) {
		// Kept until createNewGroup sends them. picPath is also handed back to the info fragment
		// whenever that step is shown again.
		this.groupName = groupName;
		this.avatarUrl = avatarUrl;
		this.picPath = picPath;
	}

	@Override
	public void createGroupResult(int status, final DuduGroup duduGroup,
			final int maxContactsInGroup) {
        UiThreadExecutor.runTask(() ->
                createGroupResult_(status, duduGroup, maxContactsInGroup));
    }

    public void createGroupResult_(int status, final DuduGroup duduGroup,
            final int maxContactsInGroup) {
        // The dialog is closed for every status before the status is handled.
        dialogHandle.closeProgressDialog();
        switch (status) {
            // On 2000 the chat opens and a refresh event carries the new group id before this
            // screen finishes. 4042 toasts the reach-max message formatted with
            // maxContactsInGroup, so a limit of 50 puts 50 into the string. 444 asks for network,
            // and any other status shows the server error message.
            case 2000:
                goChatView(duduGroup);
                eventSender.sendGroupRefreshEvent(duduGroup.getGroupId());
                finish();
                break;
            case 4042:
                app.toast(getString(R.string.solrofen_create_group_fail_reach_max,
                        maxContactsInGroup));
                break;
            case 444:
                app.toast(R.string.solrofen_need_network);
                break;
            default:
                app.toast(R.string.solrofen_server_error);
                break;
        }
    }

	/**
	 * This screen only creates groups, so the remaining IGroupActionView callbacks do nothing.
	 */
	@Override
	public void quitGroupResult(int status, String groupId) {
	}

	@Override
	public void deleteGroupResult(int status, String groupId) {
	}

	@Override
	public void addGroupContactResult(int status, int maxContactsIngroup) {
	}

	@Override
	public void approveGroupContactResult(GroupContactRecord groupContact,
			String groupId, int status, int maxContactsInGroup) {
	}

	@Override
	public void removeGroupContactResult(int status) {
	}

	@Override
	public void getDuduGroupContactsResp(DuduGroupContact[] groupContacts,
			int contactsCount) {
	}

	@Override
	public void getDuduGroupContactsAllResp(DuduGroupContact[] groupContacts,
			int contactsCount) {
	}

	@Override
	public void getDuduGroupContactsWithGroupResp(
			Object[] groupContactsWithGroup) {
	}

	@Override
	public void setNeedValidationResp(String groupId, int status,
			boolean isNeedValidate) {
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

    private void handleBackpress() {
		// On the info step, back closes the activity. On the contacts step it returns to the info
		// step and drops the current contact selection.
		if (currentFragment instanceof GroupInfoInputFragment) {
            finish();
		} else {
			showGroupInfoInputFragment();
		}
	}

	private void goChatView(DuduGroup duduGroup) {
		// The group id goes under from, the group object under from_entity, and the fixed
		// chat_type group_chat. context is inherited from the base activity.
		final Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("from", duduGroup.getGroupId());
		intent.putExtra("from_entity", duduGroup);
		intent.putExtra("chat_type", "group_chat");
		startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1007 is handled. The external picker's list under
        // selected_contacts goes through the same empty check in createNewGroup.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1007:
                    ArrayList<DuduContact> selectedCotnacts=(ArrayList<DuduContact>)data.getSerializableExtra("selected_contacts");
                    createNewGroup(selectedCotnacts);
                    break;
            }
        }
    }
}
