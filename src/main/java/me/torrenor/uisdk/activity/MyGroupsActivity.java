/*
 * Shows the user's groups as a list and opens a group chat when one is tapped. On create, views
 * are bound and afterViews registers the activity with the event sender, attaches the adapter and
 * asks GroupActions to load all groups. The answer arrives through
 * IGroupsListView.getDuduGroupsResp, is moved to the UI thread and decides between the empty
 * layout and the list before feeding the adapter. A GroupRefreshEvent reloads the same way, and
 * the registration made in afterViews is undone in onDestroy. The title-right control starts
 * CreateGroupActivity.
 */
package me.torrenor.uisdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.activity.BaseActivity;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.events.GroupRefreshEvent;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.viewinterfaces.IGroupsListView;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.activity.adapter.MyGroupsAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGroupsActivity extends BaseActivity implements IGroupsListView
{
	IEventSender eventSender;
	
	MyGroupsAdapter myGroupsAdapter;
	
	ListView listMyGroups;
	
	TextView txt_right;
	
    RelativeLayout rl_title_right;
    
	RelativeLayout rlMyGroupsNonRoot;
	
	RelativeLayout rlMyGroupsExistRoot;
	
	IGroupActions contactsActions;
	
	IUserHandler userHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solrofen_activity_my_groups);
	}

	private void init_(Bundle savedInstanceState)
	{
		myGroupsAdapter = MyGroupsAdapter.getInstance_(this, this);
		// The activity is passed as its own IGroupsListView, so the reply to loadAllGroups comes
		// back into getDuduGroupsResp.
		contactsActions = GroupActions.getInstance_(this, this);
		userHandler = UserHandler.getInstance_(this);
		eventSender = EventSender.getInstance_();
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		// Each setContentView overload rebinds the views and reruns afterViews, which also
		// registers with eventSender and reloads the groups.
		onViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		super.setContentView(view, params);
		onViewChanged(this);
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		onViewChanged(this);
	}

	// 旧版系统上手动处理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 绑定控件及其事件，然后初始化界面
	public void onViewChanged(Activity hasViews)
	{
		listMyGroups = (ListView) hasViews.findViewById(R.id.list_my_groups);
		rl_title_right = (RelativeLayout) hasViews.findViewById(R.id.relative_title_right);
		rlMyGroupsNonRoot = (RelativeLayout) hasViews.findViewById(R.id.layout_group_non);
		rlMyGroupsExistRoot = (RelativeLayout) hasViews.findViewById(R.id.layout_group_exist);
		txt_right = (TextView) hasViews.findViewById(R.id.txt_right);
		if (rl_title_right != null) {
			rl_title_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyGroupsActivity.this.createGroups();
				}
			});
		}
		View backView = hasViews.findViewById(R.id.txt_icon_back);
		if (backView != null) {
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyGroupsActivity.this.backClick();
				}
			});
		}
		if (listMyGroups != null) {
			listMyGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MyGroupsActivity.this.itemClick(position);
				}
			});
		}
		afterViews();
	}
	
	void afterViews()
	{
		// Registering is what lets onGroupRefresh receive GroupRefreshEvent; the matching
		// unregister is in onDestroy.
		eventSender.register(this);
		
		setTitleText(R.string.solrofen_title_group_list);
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText(R.string.solrofen_group_create_new);

		
		// The create control is enabled at once; it does not depend on the group list.
		enableButton();
		// The adapter is initialised before it is set on the list; its data arrives later through
		// updataAdapter.
		myGroupsAdapter.init();
		listMyGroups.setDividerHeight(0);
		listMyGroups.setAdapter(myGroupsAdapter);
	
		getAllCGGroups();
	}
	
	@Override
	public void onDestroy() {
		eventSender.unregister(this);
		super.onDestroy();
	}
	
	void createGroups()
	{
			Intent intent = new Intent(context, CreateGroupActivity.class);
        	startActivity(intent);
	}
	
	void backClick()
	{
		onBackPressed();
	}
	
	void itemClick(int position)
	{
		// position indexes the adapter's current data, which getDuduGroupsResp_ last replaced.
		DuduGroup group = myGroupsAdapter.getItem(position);
	
		Utils.debugFormat("GroupDebug enter group %s",group.getGroupName());
		
		// A group whose contacts have not been loaded yet gets them added through userHandler
		// before the chat is started.
		if(!group.isLoadContacts())
		{
			Utils.debug("GroupDebug enter group here need load contacts");
			userHandler.addContactsIntoGroup(group, group.getGroupId(), false);
		}
		// ChatActivity receives the group id as "from", the group object as "from_entity" and
		// "chat_type" set to "group_chat".
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("from", group.getGroupId());
		intent.putExtra("from_entity", group);
		intent.putExtra("chat_type", "group_chat");
		startActivity(intent);
	}
	
	private void enableButton(){
		txt_right.setEnabled(true);
		rl_title_right.setEnabled(true);
    }

	void getAllCGGroups(){
		contactsActions.loadAllGroups();
	}
	
	/**
	 * 是否显示列表为空的界面 
	 * @param isGroupEmpty
	 */
	private void showWhichView(boolean isGroupEmpty)
	{
		// INVISIBLE rather than GONE keeps both layouts' space. true shows the empty layout and
		// hides the list; false does the reverse.
		int exist_flag = isGroupEmpty?View.VISIBLE:View.INVISIBLE;
		rlMyGroupsNonRoot.setVisibility(exist_flag);
		
		int empty_flag = !isGroupEmpty?View.VISIBLE:View.INVISIBLE;
		rlMyGroupsExistRoot.setVisibility(empty_flag);
	}
	@Override
	public void getDuduGroupInfoResp(DuduGroup duduGroup) {
		
	}
	
	@Override
	public void getDuduGroupsResp(DuduGroup[] duduGroups) {
		// Moved to the UI thread because the handler changes view visibility and adapter data.
		UiThreadExecutor.runTask(() -> getDuduGroupsResp_(duduGroups));
	}
	
	void getDuduGroupsResp_(DuduGroup[] duduGroups) {
		// null and a zero-length array both count as empty. For null the adapter keeps its
		// previous data, while an empty array clears it.
		showWhichView(duduGroups == null || duduGroups.length == 0);

		if (duduGroups != null) {
			// The array is copied into a new list because the adapter takes a List.
			List<DuduGroup> datas = new ArrayList<DuduGroup>();
			for (DuduGroup group : duduGroups) {
				datas.add(group);
			}
			updataAdapter(datas);
		}
	}
	
	/**
	 * 更新adapter的数据
	 * @param datas
	 */
	void  updataAdapter(List<DuduGroup> datas)
	{
		myGroupsAdapter.setData(datas);
	}
	
	void refreshGroup(){
		  getAllCGGroups();
    }
	
	
	/**
	 * Delivered on the main thread, so the reload is started from there.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGroupRefresh(GroupRefreshEvent event){
		refreshGroup();
	}
	
	@Override
	public void getGroupInfoFromServerResult(int result ,DuduGroup duduGroup) {
		
	}
}
