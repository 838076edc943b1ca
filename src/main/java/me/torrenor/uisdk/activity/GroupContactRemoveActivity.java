/*
 * Lets the user pick members of the group passed in the "group_id" extra and remove them after
 * confirming. The member list is hosted in a GroupContactsFragment in multi-select mode, and the
 * fragment enables the confirm button through onNextBtnEnable. Confirming collects the selection
 * and shows a dialog listing the names; on OK, groupActions is asked to remove those contacts
 * while a progress dialog is shown. The outcome arrives through the IGroupActionView callback
 * removeGroupContactResult and is moved to the UI thread. On success it posts a local notice and
 * closes the screen; a GroupDismissEvent for the same group also closes it.
 */
package me.torrenor.uisdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import me.torrenor.mobilecg.fragment.GroupContactsFragment;
import me.torrenor.mobilecg.fragment.events.IActivityNext;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.listener.DialogCallback;
import me.torrenor.mobilecg.util.DialogHandle;
import me.torrenor.mobilecg.util.LocalMessageUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IDialogHandle;
import me.torrenor.mobilecg.util.interfaces.ILocalMessageUtils;
import me.torrenor.mobilecg.viewinterfaces.IGroupActionView;
import me.torrenor.uisdk.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupContactRemoveActivity extends BaseActivity implements IActivityNext, IGroupActionView {
    /**
     * Intent extra key for the serializable DuduGroup; injectExtras_ and the fragment arguments
     * use the same "group_id" literal rather than this constant.
     */
    public static final String DUDU_GROUP_EXTRA = "group_id";
    private Handler handler_ = new Handler(Looper.getMainLooper());



    /**
     * Selection captured in contactsClick and kept so that doDeleteContacts, run later from the
     * dialog's OK, removes exactly the contacts named in the dialog.
     */
    private ArrayList<DuduContact> contacts;






    ILocalMessageUtils localMesssageUtils;

    private FragmentManager mFragmentManager;

    TextView txtIconBack;

    /**
     * Title-bar confirm text and its container (mLayoutRight) both start disabled in afterViews
     * and are toggled together by onNextBtnEnable_; clicks are handled on the container.
     */
    TextView mBtnRight;


    RelativeLayout mLayoutRight;


    DuduGroup duduGroup;
    /**
     * Names of the contacts being removed, joined in doDeleteContacts and read on a 2000 result to
     * post the local removal notice; null until a removal has been started.
     */
    private String contactsName;
    IGroupActions groupActions;
    IDialogHandle dialogHandle;

    /**
     * Created once and reused, so every showAllContactsFragment call puts the same instance into
     * the container with fresh arguments.
     */
    private GroupContactsFragment groupContactsFragment;
    IEventSender eventSender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs first, so the singletons and duduGroup are in place before setContentView
        // below drives onViewChanged and afterViews.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrofen_activity_group_contacts);
    }

    private void init_(Bundle savedInstanceState) {
        localMesssageUtils = LocalMessageUtils.getInstance_(this);
        groupActions=GroupActions.getInstance_(this,this);
        dialogHandle=DialogHandle.getInstance_();
        eventSender=EventSender.getInstance_();
        injectExtras_();
    }

    /**
     * Each setContentView variant re-binds the views and runs afterViews, so title setup, fragment
     * replacement and event registration happen on every call.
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
        // Below API level 5 (ECLAIR) a first, non-repeated back key press is routed to
        // onBackPressed by hand; the event is still passed on to super.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Listeners are attached only when a view is found, but afterViews then uses mBtnRight,
     * mLayoutRight and txtIconBack directly, so the layout must contain all three ids.
     */
    public void onViewChanged(Activity hasViews) {
        txtIconBack = (TextView) hasViews.findViewById(R.id.txt_icon_back);
        mBtnRight = (TextView) hasViews.findViewById(R.id.txt_right);
        mLayoutRight = (RelativeLayout) hasViews.findViewById(R.id.relative_title_right);
        if (mLayoutRight != null) {
            mLayoutRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GroupContactRemoveActivity.this.contactsClick();
                }
            });
        }
        if (txtIconBack != null) {
            txtIconBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GroupContactRemoveActivity.this.backPress();
                }
            });
        }
        afterViews();
    }

    /**
     * With no extras or no "group_id" key, duduGroup keeps its previous value, which is null on
     * first launch.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("group_id")) {
                duduGroup = (DuduGroup) extras_.getSerializable("group_id");
            }
        }
    }

    /**
     * Re-reads the extra so duduGroup follows the activity's replaced intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    void afterViews() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mFragmentManager = getSupportFragmentManager();
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText(R.string.solrofen_app_yes);
        // The confirm button stays disabled until the fragment reports a usable selection through
        // onNextBtnEnable.
        mBtnRight.setEnabled(false);
        mLayoutRight.setEnabled(false);
        txtIconBack.setTypeface(Typeface.DEFAULT);
        txtIconBack.setText(R.string.solrofen_app_cancel);
        showAllContactsFragment();
        // Registration comes after the fragment is shown; onDestroy unregisters to match.
        eventSender.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventSender.unregister(this);
    }

    private void showAllContactsFragment() {
        if (groupContactsFragment == null) {
            groupContactsFragment = new GroupContactsFragment();
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // Arguments put the fragment in checkable, multi-select mode for this group, with
        // "is_exclude_self" set so the current user is left out of the list.
        bundle.putBoolean("is_check", true);
        bundle.putSerializable("group_id", duduGroup);
        bundle.putSerializable("is_multi", true);
        bundle.putSerializable("is_exclude_self", true);
        groupContactsFragment.setArguments(bundle);
        ft.replace(R.id.rl_fragment_container, groupContactsFragment);
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved, accepting that the transaction may not survive a restore.
        ft.commitAllowingStateLoss();
        setTitleBarStyle();
    }

    /**
     * An empty or null selection only shows a toast. Otherwise names are joined with "、" for the
     * dialog: for A, B and C the loop adds "A、" and "B、", then the last name is appended, giving
     * "A、B、C"; a single contact skips the loop and gives "A".
     */
    void contactsClick() {
        contacts = (ArrayList<DuduContact>) groupContactsFragment
                .getSelectedContacts();
        if (contacts == null || contacts.size() < 1) {
            mApp.toast(R.string.solrofen_need_at_least_one);
        } else {
            String names = "";
            for (int i = 0; i < contacts.size() - 1; i++) {
                names += contacts.get(i).getShowName() + "、";
            }
            names += contacts.get(contacts.size() - 1).getShowName();
            String contents = String.format(getResources().getString(
                    R.string.solrofen_group_contact_remove_dialog), names);
            // Only OK continues to doDeleteContacts; cancel does nothing and leaves the selection
            // in contacts.
            dialogHandle.showNormalDialog(GroupContactRemoveActivity.this,
                    R.string.solrofen_group_setting_contact_remove, contents,
                    R.string.solrofen_app_yes, R.string.solrofen_app_cancel, true,
                    false, new DialogCallback() {
                        @Override
                        public void onOkClick() {
                            doDeleteContacts();
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
        }
    }


    /**
     * The progress dialog shown first is closed either here when there is no selection or in
     * removeGroupContactResult_ once the request reports back.
     */
    private void doDeleteContacts() {
        dialogHandle.showProgressDialog(this,
                R.string.solrofen_tip_dialog_waiting);
        if (contacts == null) {
            dialogHandle.closeProgressDialog();
            return;
        }
        DuduContact[] contactsArray = contacts
                .toArray(new DuduContact[contacts.size()]);
        // Puts ", " before each name once the buffer holds text, so A, B and C become "A, B, C"
        // for the local notice.
        StringBuffer sb = new StringBuffer();
        for (DuduContact contact : contactsArray) {
            if (sb.toString().length() > 0) {
                sb.append(", ");
            }
            sb.append(contact.getShowName());
        }
        contactsName = sb.toString();
        groupActions.removeContactsFromGroup(contactsArray, duduGroup);
    }

    public void setTitleBarStyle() {
        setTitleText(R.string.solrofen_group_setting_contact_remove);
    }

    /**
     * Closes any open progress dialog so it does not outlive the screen.
     */
    void backPress() {
        dialogHandle.closeProgressDialog();
        this.onBackPressed();
    }

    /**
     * The view change is posted through UiThreadExecutor so the views are touched on the UI
     * thread, whatever thread the fragment calls from.
     */
    @Override
    public void onNextBtnEnable(boolean enable) {
        UiThreadExecutor.runTask(()->{
            onNextBtnEnable_(enable);
        });
    }

    public void onNextBtnEnable_(boolean enable) {
        mLayoutRight.setEnabled(enable);
        mBtnRight.setEnabled(enable);
    }

    /**
     * Callbacks for other group operations are left empty; this screen acts only on
     * removeGroupContactResult.
     */
    @Override
    public void createGroupResult(int status, DuduGroup duduGroup, int maxContactsInGroup) {

    }

    @Override
    public void quitGroupResult(final int status, String groupId) {

    }

    @Override
    public void deleteGroupResult(final int status, String groupId) {

    }

    @Override
    public void addGroupContactResult(final int status, int maxContactsIngroup) {

    }
    @Override
    public void approveGroupContactResult(GroupContactRecord groupContact, String groupId, int status, int maxContactsInGroup) {

    }

    /**
     * Result of removeContactsFromGroup; posted to the UI thread because the handler closes
     * dialogs, shows toasts and may finish the activity.
     */
    @Override
    public void removeGroupContactResult(int status) {
        UiThreadExecutor.runTask(()->{
            removeGroupContactResult_(status);
        });

    }

    @Override
    public void getDuduGroupContactsResp(DuduGroupContact[] groupContacts, int contactsCount) {

    }

    @Override
    public void getDuduGroupContactsAllResp(DuduGroupContact[] groupContacts, int contactsCount) {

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
    public void applyJoinGroupResult(int status){};







    public void removeGroupContactResult_(final int status) {
        Utils.debugFormat("removeGroupContactResult %d", status);
        dialogHandle.closeProgressDialog();
        // 2000 is handled as success. 100 and 444 show a server-error or no-network toast and keep
        // the screen open for another try. Any other status only closes the progress dialog.
        switch (status) {
            case 2000:
                // Post a local notice about the removed members
                if (!TextUtils.isEmpty(contactsName)) {
                    localMesssageUtils.sendDeleteContactMessageByOwner(contactsName,
                            duduGroup);
                }
                finish();
                break;
            case 100:
                mApp.toast(R.string.solrofen_server_error);
                break;
            case 444:
                mApp.toast(R.string.solrofen_need_network);
                break;

        }

    }
    /**
     * Delivered on the main thread. Only a dismissal whose id equals this screen's group id closes
     * it; events for other groups are ignored. Relies on duduGroup having been set from the extra.
     */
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
