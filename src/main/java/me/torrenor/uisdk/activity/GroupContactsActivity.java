/*
 * Shows every member of the group passed in the "group_id" extra, in a single-select
 * GroupContactsFragment without the side slide bar. The list is reloaded whenever a local
 * broadcast with the action "me.torrenor.open_group_contact_refresh" arrives or a
 * NicknameModifyEvent is posted. The screen closes itself on a GroupDismissEvent for its own
 * group. The broadcast receiver is registered in init_ and the event subscriber in onCreate, and
 * both are unregistered in onDestroy before super.onDestroy.
 */
package me.torrenor.uisdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;

import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.activity.BaseActivity;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.events.GroupDismissEvent;
import me.torrenor.mobilecg.events.NicknameModifyEvent;
import me.torrenor.mobilecg.fragment.GroupContactsFragment;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.uisdk.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupContactsActivity extends BaseActivity  {
    /**
     * Intent extra key for the serializable DuduGroup; injectExtras_ and the fragment arguments
     * use the same "group_id" literal.
     */
    public static final String DUDU_GROUP_EXTRA = "group_id";

    private ArrayList<DuduContact> contacts;

    /**
     * Filled once in init_ with the refresh action; the receiver registered with it is removed in
     * onDestroy.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private FragmentManager mFragmentManager;

    DuduGroup duduGroup;
    IGroupActions groupActions;
    IEventSender eventSender;

    private GroupContactsFragment groupContactsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before setContentView, so duduGroup is set when afterViews builds the
        // fragment arguments; the subscriber registers only after the fragment is shown.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrofen_activity_group_contacts);
        eventSender.register(this);
    }

    private void init_(Bundle savedInstanceState) {
        groupActions=GroupActions.getInstance_(this,this);
        eventSender=EventSender.getInstance_();
        injectExtras_();
        intentFilter1_.addAction("me.torrenor.open_group_contact_refresh");

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process reach refreshContactsReceiver_.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshContactsReceiver_,
                intentFilter1_);
    }

    /**
     * Each setContentView variant reruns onViewChanged and afterViews, replacing the fragment
     * again.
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
        // Below API level 5 (ECLAIR) a first back key press is routed to onBackPressed by hand;
        // the event still goes on to super.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the back icon is wired here; afterViews runs whether or not the view was found.
     */
    public void onViewChanged(Activity hasViews) {
        View view = (View) hasViews.findViewById(R.id.txt_icon_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GroupContactsActivity.this.backPress();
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

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onDestroy() {
        // Both listeners are removed before super.onDestroy, so no refresh or event reaches a
        // destroyed activity through them.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                refreshContactsReceiver_);
        eventSender.unregister(this);
        super.onDestroy();
    }

    void afterViews() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mFragmentManager = getSupportFragmentManager();
        showAllContactsFragment();
    }

    private void showAllContactsFragment() {
        if (groupContactsFragment == null) {
            groupContactsFragment = new GroupContactsFragment();
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // Arguments select single-select, all-contacts mode for this group with the slide bar
        // hidden.
        bundle.putSerializable("group_id", duduGroup);
        bundle.putSerializable("is_multi", false);
        bundle.putBoolean("is_all_contacts", true);
        bundle.putBoolean("is_show_slide_bar", false);
        groupContactsFragment.setArguments(bundle);
        ft.replace(R.id.rl_fragment_container, groupContactsFragment);
        // commitAllowingStateLoss lets the replace proceed after state has been saved, at the risk
        // of it not being restored.
        ft.commitAllowingStateLoss();
        setTitleBarStyle();
    }

    private final BroadcastReceiver refreshContactsReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GroupContactsActivity.this.refreshContacts();
        }
    };

    /**
     * A refresh that arrives before the fragment exists is dropped; the fragment loads its list
     * when first shown.
     */
    void refreshContacts() {
        if (groupContactsFragment != null) {
            groupContactsFragment.reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyNickname(
            NicknameModifyEvent event) {
        if (groupContactsFragment != null) {
            groupContactsFragment.reload();
        }
    }

    public void setTitleBarStyle() {
        setTitleText(R.string.solrofen_group_setting_title_all);
    }

    void backPress() {
        this.finish();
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
