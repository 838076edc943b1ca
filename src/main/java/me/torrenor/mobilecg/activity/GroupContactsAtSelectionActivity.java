/*
 * Lets the user pick group members to mention and returns the picks to the caller as an activity
 * result. onCreate first reads the group from the intent and registers a local refresh receiver.
 * Only then does it set the layout. Setting the layout looks up the title-bar views, wires their
 * clicks and builds a GroupContactsFragment configured for multi-select. The OK button starts
 * disabled until onNextBtnEnable turns it on. Tapping it returns the fragment's selected contacts
 * under "selected_contacts".
 */
package me.torrenor.mobilecg.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.fragment.GroupContactsFragment;
import me.torrenor.mobilecg.fragment.events.IActivityNext;
import me.torrenor.mobilecg.util.UiThreadExecutor;

/**
 * Class is purposed as a selection activity contact list of member
 */
public class GroupContactsAtSelectionActivity extends BaseActivity implements IActivityNext {

    /**
     * The fragment arguments in showAllContactsFragment use the same key, "group_id", for the
     * group; the value read here is cast to DuduGroup.
     */
    public static final String DUDU_GROUP_EXTRA = "group_id";

    /**
     * Null until injectExtras_ finds the extra; passed unchanged into the fragment's arguments.
     */
    DuduGroup duduGroup;

    TextView txtIconBack;
    TextView titleTextRight;
    RelativeLayout mLayoutRight;

    //actions
    IGroupActions groupActions;

    //contacts as a fragment
    private GroupContactsFragment groupContactsFragment;

    private FragmentManager mFragmentManager;

    /**
     * Holds the single refresh action added in init_; the receiver below reloads the contact list
     * on each matching local broadcast.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver refreshContactsReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshContacts();
        }
    };

    /**
     * Called from init_ before super.onCreate, so groupActions exists before any view is built.
     */
    void init() {
        groupActions = GroupActions.getInstance_(this, this);
    }

    /**
     * Runs at the end of onViewChanged, so any setContentView overload runs it again;
     * injectExtras_ must already have run because showAllContactsFragment passes duduGroup on.
     */
    void afterViews() {

        //back button shows the cancel text
        txtIconBack.setTypeface(Typeface.DEFAULT);
        txtIconBack.setText(R.string.solrofen_app_cancel);

        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mFragmentManager = getSupportFragmentManager();

        // OK starts disabled; its enabled state is later driven through the IActivityNext
        // callback.
        onNextBtnEnable(false);

        //show contacts fragment
        showAllContactsFragment();
    }

    /**
     * Each overload rebinds the views after the superclass has set the new content, because
     * onViewChanged relies on findViewById seeing that layout.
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
        // Below API level ECLAIR, a first, non-repeated back key press is routed to onBackPressed;
        // super.onKeyDown still runs afterwards in every case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A view missing from the layout leaves its field null and gets no listener; the back text
     * leads to backPress and the whole right title area to onTitleRightClick.
     */
    public void onViewChanged(Activity hasViews) {
        txtIconBack = (TextView) hasViews.findViewById(R.id.txt_icon_back);
        titleTextRight = (TextView) hasViews.findViewById(R.id.txt_right);
        mLayoutRight = (RelativeLayout) hasViews.findViewById(R.id.relative_title_right);
        if (txtIconBack != null) {
            txtIconBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backPress();
                }
            });
        }
        if (mLayoutRight != null) {
            mLayoutRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTitleRightClick();
                }
            });
        }
        afterViews();
    }

    /**
     * If the extras or the key are absent, duduGroup keeps its previous value rather than being
     * cleared.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(DUDU_GROUP_EXTRA)) {
                duduGroup = (DuduGroup) extras_.getSerializable(DUDU_GROUP_EXTRA);
            }
        }
    }

    /**
     * Re-reads extras so a new intent replaces duduGroup; a fragment already shown keeps the
     * arguments it was given.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras and the receiver are set up before super.onCreate and before the layout, because
        // setting the layout immediately shows the fragment with duduGroup.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrofen_activity_group_contacts);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        intentFilter1_.addAction("me.torrenor.open_group_contact_refresh");
        // Paired with the unregister in onDestroy; without that call the receiver would stay
        // registered after the activity is gone.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshContactsReceiver_, intentFilter1_);
        init();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshContactsReceiver_);
        super.onDestroy();
    }

    void refreshContacts() {
        // Broadcasts that arrive before afterViews has created the fragment are ignored.
        if (groupContactsFragment != null) {
            groupContactsFragment.reload();
        }
    }

    @Override
    public void onNextBtnEnable(boolean enable) {
        // Hands the view change to UiThreadExecutor.runTask instead of touching the views on the
        // caller's thread.
        UiThreadExecutor.runTask(() -> onNextBtnEnable_(enable));
    }

    /**
     * Enables or disables the right button of the title bar
     */
    public void onNextBtnEnable_(boolean enable) {
        // A disabled layout no longer fires its click, so onTitleRightClick cannot run; the text
        // is toggled too so both views share one enabled state.
        mLayoutRight.setEnabled(enable);
        titleTextRight.setEnabled(enable);
    }

    /*-------------------------------Fragment side----------------------------------*/
    /***
     * show all contact fragment to choose the one at contact
     */
    private void showAllContactsFragment() {
        // An existing fragment instance is reused, and its arguments are replaced each time this
        // runs.
        if (groupContactsFragment == null) {
            groupContactsFragment = new GroupContactsFragment();
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putSerializable("group_id", duduGroup);
        bundle.putBoolean("is_all_contacts", false);
        bundle.putSerializable("is_multi", true);
        bundle.putBoolean("is_check", true);
        bundle.putSerializable("is_exclude_self", true);
        bundle.putBoolean("is_at_contacts", true);

        groupContactsFragment.setArguments(bundle);

        ft.replace(R.id.rl_fragment_container, groupContactsFragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // transaction can then be lost on restore.
        ft.commitAllowingStateLoss();
        setTitleBarStyle();
    }

    /**
     * setTitleText comes from BaseActivity; the right text becomes the OK label that
     * onTitleRightClick answers.
     */
    public void setTitleBarStyle() {
        setTitleText(R.string.solrofen_group_select_reply_member);
        titleTextRight.setVisibility(View.VISIBLE);
        titleTextRight.setText(R.string.solrofen_app_ok);
    }

    /*-------------------------------Action Side----------------------------------*/
    /***
     * Event management of back button
     */
    void backPress() {
        onBackPressed();
    }

    // select the at contact
    void onTitleRightClick() {
        // Without a fragment the tap does nothing and the activity stays open.
        if (groupContactsFragment != null) {
            List<DuduContact> contacts = groupContactsFragment.getSelectedContacts();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The cast assumes the returned list is a Serializable implementation such as
            // ArrayList; any other type throws ClassCastException here.
            bundle.putSerializable("selected_contacts", (Serializable) contacts);
            intent.putExtras(bundle);

            // A back press finishes without this call, so the caller then gets the default
            // cancelled result and no list.
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }
}
