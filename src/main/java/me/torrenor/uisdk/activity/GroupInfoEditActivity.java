/*
 * Lets the user edit a group's name and description and submit the change. The group arrives as a
 * serializable intent extra, read before super.onCreate. setContentView then binds the views,
 * wires the listeners and runs afterViews, which closes the screen if no group was passed and
 * otherwise fills both fields. Each edit re-checks whether the save control may be enabled, and
 * clicking it shows a progress dialog and asks GroupActions to modify the group. The reply comes
 * back through IGroupActionView on the UI thread, closes the dialog and shows a toast; on result
 * 2000 it also returns the trimmed new values to the caller and finishes.
 */
package me.torrenor.uisdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.activity.BaseActivity;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.viewinterfaces.IGroupActionView;
import me.torrenor.uisdk.R;

public class GroupInfoEditActivity extends BaseActivity implements IGroupActionView{

	/**
	 * Intent extra key under which the caller puts a serializable DuduGroup; without it afterViews
	 * finishes the activity at once.
	 */
	public static final String DUDU_GROUP_EXTRA = "group_id";

   	TextView txtTitleRight;
	
	RelativeLayout relativeTitleRight;
	
	EditText editGroupName;
	
	EditText editGroupDesp;
	
	IGroupActions groupActions;
	
	MainApp app;
	
	IFaceUtils faceUtils;
	
	private Handler handler_ = new Handler(Looper.getMainLooper());
	
	DuduGroup duduGroup;
	
	/**
	 * Trimmed values captured at save time; these, not the live field text, are what the result
	 * intent carries back, so edits made while the dialog is up do not change the returned values.
	 */
	private String groupNameNew; // 修改群聊时的新群名称
	private String groupDespNew; // 修改群聊时的新群描述
	
    private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs before setContentView below, so duduGroup and the helpers are set before
		// onViewChanged and afterViews use them.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solrofen_activity_group_info_edit);
	}

	private void init_(Bundle savedInstanceState)
	{
		app = MainApp.getInstance();
		// This activity is passed as the IGroupActionView, which is how
		// modifyGroupNameAndDescriptionResp here receives the reply to the save call.
		groupActions = GroupActions.getInstance_(this, this);
		faceUtils = FaceUtils.getInstance_(this);
		injectExtras_();
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Every setContentView overload rebinds the views and reruns afterViews, so the form is
		// refilled from duduGroup each time content is set.
		super.setContentView(layoutResID);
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
		// Back is routed to onBackPressed only on platforms older than ECLAIR and only for the
		// first, non-repeated press; the key still goes on to super afterwards.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 绑定控件及其事件，然后初始化界面
	public void onViewChanged(Activity hasViews)
	{
		editGroupName = (EditText) hasViews.findViewById(R.id.edit_group_name);
		txtTitleRight = (TextView) hasViews.findViewById(R.id.txt_right);
		editGroupDesp = (EditText) hasViews.findViewById(R.id.edit_group_desp);
		relativeTitleRight = (RelativeLayout) hasViews.findViewById(R.id.relative_title_right);
		View backView = hasViews.findViewById(R.id.txt_icon_back);
		if (backView != null) {
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GroupInfoEditActivity.this.backPress();
				}
			});
		}
		if (relativeTitleRight != null) {
			relativeTitleRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GroupInfoEditActivity.this.titleRightClick();
				}
			});
		}
		// Same id as editGroupName, so this is the same view, looked up again as a TextView only
		// to attach the watcher.
		TextView nameView = (TextView) hasViews.findViewById(R.id.edit_group_name);
		if (nameView != null) {
			nameView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void afterTextChanged(Editable s) {
					GroupInfoEditActivity.this.editGroupNameChange();
				}
			});
		}
		TextView despView = (TextView) hasViews.findViewById(R.id.edit_group_desp);
		if (despView != null) {
			despView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void afterTextChanged(Editable s) {
					GroupInfoEditActivity.this.editGroupDespChange();
				}
			});
		}
		afterViews();
	}

	private void injectExtras_()
	{
		// Missing extras or a missing key leave duduGroup unchanged (null on first start), which
		// afterViews treats as a reason to finish.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(DUDU_GROUP_EXTRA)) {
			duduGroup = (DuduGroup) extras.getSerializable(DUDU_GROUP_EXTRA);
		}
	}

	@Override
	public void setIntent(Intent newIntent)
	{
		super.setIntent(newIntent);
		// Re-reading extras keeps duduGroup in step with a replacement intent; the fields are not
		// refilled until afterViews runs again.
		injectExtras_();
	}
	
	void afterViews()
	{
		if(duduGroup==null)
		{
			// Finishing here skips every view setup below, so the null group is never
			// dereferenced.
			finish();
		}
		else
		{
			setTitleText(R.string.solrofen_group_info_edit_title);
			txtTitleRight.setVisibility(View.VISIBLE);
			
			txtTitleRight.setText(R.string.solrofen_menu_save);
			
			//初始状态下都不可点，必须修改了名称或描述才可提交
			txtTitleRight.setEnabled(false);
			// The container is disabled too because the click listener sits on it; disabling only
			// the text would leave save clickable.
			relativeTitleRight.setEnabled(false);
			
			faceUtils.filterEditTextWithLength(editGroupName, 20);	
			faceUtils.filterEditTextWithLength(editGroupDesp, 140);	
			
			// setText fires the TextWatchers, so checkContentValid already runs here, comparing
			// the loaded text against the stored values.
			editGroupName.setText(faceUtils.getFaceTextImage(getGroupName(), editGroupName));
			editGroupDesp.setText(faceUtils.getFaceTextImage(getGroupDesp(), editGroupDesp));
		}
	}
	
	private String getGroupName()
	{
		// A null field reads as an empty string so the equals checks in checkContentValid never
		// meet null; a group with no description compares against "".
		return duduGroup.getGroupName()==null?"":duduGroup.getGroupName();
	}
	private String getGroupDesp()
	{
		return duduGroup.getGroupDesp()==null?"":duduGroup.getGroupDesp();
	}
	
	void titleRightClick()
	{
		// Input is trimmed before sending, so "  Team " is submitted and later returned as "Team".
		groupNameNew = editGroupName.getText().toString().trim();
		groupDespNew = editGroupDesp.getText().toString().trim();
		
		showProgressDialog();
		// The result arrives later through modifyGroupNameAndDescriptionResp, and the dialog stays
		// up until then.
		groupActions.modifyGroupNameAndDescription(duduGroup, groupNameNew, groupDespNew);
	}
	
	void editGroupNameChange()
	{
		checkContentValid();
	}
	
	void editGroupDespChange()
	{
		checkContentValid();
	}
	private void checkContentValid()
	{
		String groupNameInput = editGroupName.getText().toString().trim();
		String groupDespInput = editGroupDesp.getText().toString().trim();
		
		boolean enable = false;
		// Save is enabled only when the trimmed name passes Utils.isNotNull and the name or the
		// description differs from the stored one. Example: stored name "A" and description "";
		// typing "x" into the description enables save, while clearing the name disables it
		// whatever the description holds.
		if(Utils.isNotNull(groupNameInput))
		{
			if(!groupNameInput.equals(getGroupName()) || !groupDespInput.equals(getGroupDesp()))
				enable = true;
		}
		txtTitleRight.setEnabled(enable);
		relativeTitleRight.setEnabled(enable);
	}
	
	void backPress()
    {
    	onBackPressed();
    }
	
	void showProgressDialog() {
		  // Posted through UiThreadExecutor so the dialog is created on the UI thread whichever
		  // thread calls this.
		  UiThreadExecutor.runTask(this::showProgressDialog_);
	  }

	void showProgressDialog_() {
		pDialog = ProgressDialog.show(this, null, getString(R.string.solrofen_tip_dialog_waiting));
	}
	
	void closeDialog() {
	  UiThreadExecutor.runTask(this::closeDialog_);
	}
	
	void closeDialog_()
	{
		// The guard makes repeated calls harmless, such as one from the response handler followed
		// by one from finish: only the first dismisses.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
        }
	}
	

	@Override
	public void createGroupResult(int result, DuduGroup duduGroup,
			int maxGroupCount) {
	}

	@Override
	public void quitGroupResult(int result, String groupId) {
		
	}

	@Override
	public void addGroupContactResult(int result, int maxContactsInGroup) {
		
	}

	@Override
	public void removeGroupContactResult(int result) {
		
	}

	@Override
	public void getDuduGroupContactsResp(
			DuduGroupContact[] duduGroupContactsArr, int maxContactsInGroup) {
		
	}

	@Override
	public void getDuduGroupContactsAllResp(DuduGroupContact[] duduGroupContactsArr,int maxContactsIngroup) {
		
	}

	@Override
	public void getDuduGroupContactsWithGroupResp(
			Object[] duduGroupContactsArr) {
	
	}

	@Override
	public void setNeedValidationResp(String groupId, int result,boolean needValication) {
		
	}

	@Override
	public void modifyGroupAvatarResp(String groupId, int result) {
		
	}

	@Override
	public void deleteGroupResult(int result, String groupId) {
		
	}

	@Override
	public void modifyGroupNameAndDescriptionResp(String groupId, int result) {

		// Forwarded to the UI thread because the handler below touches the dialog, a toast and the
		// activity result.
		UiThreadExecutor.runTask(() -> modifyGroupNameAndDescriptionResp_(groupId, result));
	}

	void modifyGroupNameAndDescriptionResp_(String groupId, int result) {
		// The dialog is closed for every reply, before the group id check.
		closeDialog();		// 关闭进度对话框
		// Replies for other groups are ignored apart from closing the dialog; groupId is
		// dereferenced here, so it must be non-null.
		if (groupId.equals(duduGroup.getGroupId())) {
			int toastResId = R.string.solrofen_contact_modify_nickname;
			// Any result other than 2000 picks the failure string, and only 2000 goes on to set
			// the result and close.
			if(result != 2000){
				toastResId = R.string.solrofen_contact_modify_nickname_fail;
			}
			app.toast(toastResId);
			if (result == 2000) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("group_name", groupNameNew);
				returnIntent.putExtra("group_desp", groupDespNew);
	            // The caller receives result code 200 with the trimmed name under "group_name" and
	            // the description under "group_desp".
	            setResult(200, returnIntent);
	            finish();
	        }
		}
	}

	@Override
	public void approveGroupContactResult(GroupContactRecord groupContact,
			String groupId, int result, int maxContactsInGroup) {
		
	}

	@Override
	public void applyJoinGroupResult(int result) {
		
	}

	@Override
	public void finish() {
		super.finish();
		// Calling this after super.finish still dismisses a dialog left open, because closeDialog
		// posts the dismissal to the UI thread.
		closeDialog();
	}
	
	
}
