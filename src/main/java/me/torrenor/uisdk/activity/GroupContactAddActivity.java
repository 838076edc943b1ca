/*
 * Lets the user pick contacts and add them to an existing group. Creation reads the group and any
 * preselected contacts from the intent extras. Inflating the layout then binds the title bar and
 * shows a checkable ContactsFragment. Calls to onNextBtnEnable switch the Done button on or off.
 * Tapping Done hands the selection to GroupActions, whose addGroupContactResult callback closes
 * the progress dialog and then either finishes or shows a toast. Between afterViews and onDestroy
 * the activity is registered for events, so it closes itself when its own group is dismissed.
 */
package me.torrenor.uisdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.activity.BaseActivity;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;
import me.torrenor.mobilecg.events.GroupDismissEvent;
import me.torrenor.mobilecg.fragment.events.IActivityNext;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.model.SerializableContactsArray;
import me.torrenor.mobilecg.util.DialogHandle;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.interfaces.IDialogHandle;
import me.torrenor.mobilecg.viewinterfaces.IGroupActionView;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.activity.fragment.ContactsFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupContactAddActivity extends BaseActivity implements IGroupActionView, IActivityNext {

    /**
     * Keys read by injectExtras_. The group key carries a whole serialized DuduGroup rather than
     * an id, and the contacts key has the same value as the literal argument key handed to
     * ContactsFragment.
     */
    public static final String DUDU_CONTACTS_EXTRA = "dudu_contacts";
    public static final String DUDU_GROUP_EXTRA = "group_id";

    RelativeLayout mLayoutRight;

    TextView mBtnRight;

    TextView txtIconBack;

    TextView tvTitle;

    private FragmentManager mFragmentManager;

    /**
     * Read by setTitleBarStyle to choose the title.
     */
    private Fragment currentFragment = null;

    IDialogHandle dialogHandle;

    IEventSender eventSender;

    IGroupActions groupActions;


    SerializableContactsArray duduContacts;
    DuduGroup duduGroup;
    private ContactsFragment mcontactsFragment;
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * True when the configured uid equals the group's creator; set in afterViews.
     */
    private boolean isOwner;

    /**
     * Holds the selection taken at the latest Done tap.
     */
    private ArrayList<DuduContact> contacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate so the extras and singletons are in place before
        // setContentView, whose override reaches afterViews and reads duduGroup.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrofen_activity_group_contacts);
    }

    private void init_(Bundle savedInstanceState) {
        eventSender = EventSender.getInstance_();
        groupActions = GroupActions.getInstance_(this, this);
        dialogHandle = DialogHandle.getInstance_();
        injectExtras_();
    }

    /**
     * Every setContentView overload ends in onViewChanged, so views and listeners are bound
     * whichever overload is used.
     */
    @Override
    public void setContentView(int layoutResID) {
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
        // Only below API level ECLAIR does a first, non-repeated back key press call onBackPressed
        // here; the event is still passed to super afterwards.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The null checks only guard the listeners, but afterViews dereferences all four views, so the
     * layout must contain each id.
     */
    public void onViewChanged(Activity hasViews) {
        tvTitle = (TextView) hasViews.findViewById(R.id.txt_title);
        mBtnRight = (TextView) hasViews.findViewById(R.id.txt_right);
        txtIconBack = (TextView) hasViews.findViewById(R.id.txt_icon_back);
        mLayoutRight = (RelativeLayout) hasViews.findViewById(R.id.relative_title_right);
        if (mLayoutRight != null) {
            mLayoutRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupContactAddActivity.this.contactsClick();
                }
            });
        }
        if (txtIconBack != null) {
            txtIconBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backPress();
                }
            });
        }
        afterViews();
    }

    private void injectExtras_() {
        // Only keys that are present overwrite the fields, so a later intent lacking a key keeps
        // the earlier value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(DUDU_CONTACTS_EXTRA)) {
                duduContacts = ((SerializableContactsArray) extras_.getSerializable(DUDU_CONTACTS_EXTRA));
            }
            if (extras_.containsKey(DUDU_GROUP_EXTRA)) {
                duduGroup = ((DuduGroup) extras_.getSerializable(DUDU_GROUP_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    void afterViews() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mFragmentManager = getSupportFragmentManager();

        // Done starts disabled on both the label and its clickable container, and stays so until
        // onNextBtnEnable(true).
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText(R.string.solrofen_register_done);
        mBtnRight.setEnabled(false);
        mLayoutRight.setEnabled(false);
        txtIconBack.setTypeface(Typeface.DEFAULT);
        txtIconBack.setText(R.string.solrofen_app_cancel);
        tvTitle.setText(R.string.solrofen_group_add_members);
        // Precondition: duduGroup must be set, which needs the group extra in the starting intent.
        isOwner = TextUtils.equals(config.getUid(), duduGroup.getGroupCreator());
        showAllContactsFragment();
        // Paired with unregister in onDestroy.
        eventSender.register(this);
    }

    private void showAllContactsFragment() {
        // One fragment instance is reused, and its arguments are replaced each time with checkable
        // mode on plus the preselected contacts.
        if (mcontactsFragment == null) {
            mcontactsFragment = new ContactsFragment();
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_check", true);
        bundle.putSerializable("dudu_contacts", duduContacts);
        mcontactsFragment.setArguments(bundle);
        ft.replace(R.id.rl_fragment_container, mcontactsFragment);
        // Allows the commit even after the state has been saved, accepting that the change may be
        // lost if the activity is restored.
        ft.commitAllowingStateLoss();
        currentFragment = mcontactsFragment;

        setTitleBarStyle();
    }

    void contactsClick() {
        // The dialog opens before the selection is checked; addGroupContactResult_ and onDestroy
        // are where it is closed.
        dialogHandle.showProgressDialog(this, R.string.solrofen_tip_dialog_waiting);
        contacts = ((ArrayList<DuduContact>) ((ContactsFragment) mcontactsFragment).getSelectedContacts());
        if (contacts == null || contacts.size() < 1) {
            mApp.toast(R.string.solrofen_need_at_least_one);
        } else {
            if (contacts != null) {
                // Three selected contacts become a three-element array, sent with the group; the
                // outcome comes back through addGroupContactResult.
                DuduContact[] contactsArray = contacts.toArray(new DuduContact[contacts.size()]);
                groupActions.addContactsIntoGroup(contactsArray, duduGroup);
            }
        }
    }

    public void setTitleBarStyle() {
        if (currentFragment instanceof ContactsFragment) {
            setTitleText(R.string.solrofen_group_add_members);
        }
    }

    void backPress() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before super.onDestroy; event unregistration follows it.
        dialogHandle.closeProgressDialog();
        super.onDestroy();
        eventSender.unregister(this);
    }

    @Override
    public void onNextBtnEnable(final boolean enable) {
        // The change goes through UiThreadExecutor.runTask, and only onNextBtnEnable_ touches the
        // views.
        UiThreadExecutor.runTask(() -> onNextBtnEnable_(enable));
    }

    public void onNextBtnEnable_(boolean enable) {
        // Both views are toggled together so the enabled state of the container and the label
        // stays the same.
        mLayoutRight.setEnabled(enable);
        mBtnRight.setEnabled(enable);
    }

    /**
     * The other IGroupActionView callbacks are empty, so results of other group operations are
     * ignored here.
     */
    @Override
    public void createGroupResult(int status, DuduGroup group, int maxNum) {

    }

    @Override
    public void quitGroupResult(int status, String groupId) {

    }

    @Override
    public void deleteGroupResult(int status, String groupId) {

    }

    @Override
    public void addGroupContactResult(int status, int maxContacts) {
        // Same hand-off as onNextBtnEnable: the status and limit are passed unchanged to
        // addGroupContactResult_.
        UiThreadExecutor.runTask(() -> addGroupContactResult_(status, maxContacts));
    }

    @Override
    public void approveGroupContactResult(GroupContactRecord groupContact, String groupId, int status, int maxNum) {

    }

    @Override
    public void removeGroupContactResult(int status) {

    }

    @Override
    public void getDuduGroupContactsResp(DuduGroupContact[] groupContacts, int contactCount) {

    }

    @Override
    public void getDuduGroupContactsAllResp(DuduGroupContact[] groupContacts, int contactCount) {

    }

    @Override
    public void getDuduGroupContactsWithGroupResp(Object[] objects) {

    }

    @Override
    public void setNeedValidationResp(String groupId, int status, boolean isNeedValidationResult) {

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

    public void addGroupContactResult_(int status, int maxNum) {
        // The progress dialog closes first, whatever the status.
        dialogHandle.closeProgressDialog();
        // 444 asks for a network connection. 2000 and 4041 both close the screen. 4042 formats
        // maxNum into the limit message, so 200 shows that number. Any other status gives the
        // server-error toast.
        switch (status) {
            case 444:
                mApp.toast(R.string.solrofen_need_network);
                break;

            case 2000:
                finish();
                break;
            case 4041:
                finish();
                break;
            case 4042:
                mApp.toast(getString(R.string.solrofen_create_group_fail_reach_max, maxNum));
                break;
            default:
                mApp.toast(R.string.solrofen_server_error);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupDismissEvent(GroupDismissEvent groupDismissEvent) {
        if (groupDismissEvent != null) {
            String groupId = (String) groupDismissEvent.getData();
            if (duduGroup.getGroupId().equals(groupId)) {
                finish();
            }
        }
    }

}
