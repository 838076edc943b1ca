/*
 * Builds a feedback report from the typed text, up to six image attachments and a toggle for the
 * system log, then hands it to a log upload handler on a network thread. onCreate reads the
 * account extra and creates the helpers before the layout is set. Each setContentView override
 * calls onViewChanged, which binds views and clicks and then runs afterViews to fill the
 * attachment strip and the device-info list. Uploading and image compression run on
 * BackgroundExecutor threads, post their UI work through UiThreadExecutor, and share the single
 * pDialog field for their progress dialog.
 */
package cn.v5.peiwan.bug;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.v5.peiwan.MainActivity;
import cn.v5.peiwan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.listener.ItemListener;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Device;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.ZipUtils;
import me.torrenor.mobilecg.util.interfaces.IDevice;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.IZip;

public class BugReportActivity extends Activity {
	private String account;
	
	HorizontalListView listAttach;
	View viewSystemLog;
	ListView listInfos;
	TextView txtTitleRight;
	EditText editContent;
	
	MainApp app;
	IBugReportNetHandler netHandler;

    ImageAttachAdapter adapter;
    SystemInfoAdapter adapterInfo;
    IFile fileUtils;
    IDevice device;
    IFileHandler fileHandler;
    IImageUtils imageUtils;
    IZip zipUtils;
    IFaceUtils faceUtils;
    ILogUpLoadHandler logUpLoadHandler;
    
	/**
	 * Counts real images only; the add placeholder at the end of the list is subtracted in
	 * onResultOfGallery's check.
	 */
	private static final int MAX_NUMBER = 6;
	
	private String app_ver;
	private String sys_ver;
	private String modelName;
	private String deviceName;
	private String manufacturerName;
	private String reportTime;
	private ProgressDialog pDialog;
	
	
	/**
	 * Starts true, so the system log is sent unless the user taps the toggle; passed as the third
	 * argument to uploadLogFiles.
	 */
	private boolean isSystemLogCheck=true;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getExtras() must be non-null, so the launching intent has to carry an account extra. It
		// is read before init_ so that setAccount receives it.
		account= (String) getIntent().getExtras().get("account");
        // Runs before the layout is set, so the adapters and handlers already exist when
        // onViewChanged and afterViews use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // If the layout cannot be set, the activity closes and opens MainActivity instead.
        try {
            setContentView(R.layout.activity_bug_report);
        } catch (Exception e) {
        	finish();
        	startActivity(new Intent(BugReportActivity.this, MainActivity.class));
		}
        
    }
	 private void init_(Bundle savedInstanceState) {
		 	app = MainApp.getInstance();
		 	netHandler = BugReportNetHandler.getInstance(this);
		 	adapter = ImageAttachAdapter.getInstance_(this, this);
		 	fileUtils = FileUtils.getInstance_(this);
		 	device = Device.getInstance(this);
		 	fileHandler = FileHandler.getInstance_(this);
		 	imageUtils = ImageUtils.getInstance_(this);
		 	adapterInfo = new SystemInfoAdapter(this);
		 	zipUtils = ZipUtils.getInstance();
		 	faceUtils = FaceUtils.getInstance_(this);
		 	logUpLoadHandler =LogUploadHandler.getInstance(this);
		 	logUpLoadHandler.setAccount(account);
	    }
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
        // The back key is routed to onBackPressed by hand only below Eclair, where the framework
        // does not call it. Requiring repeat count zero means a held key triggers it only once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * Binds the five fields that afterViews, run at the end of this method, uses directly. Clicks
     * are attached only to views that exist in the layout.
     */
    public void onViewChanged(Activity hasViews) {
    	listAttach = (HorizontalListView) hasViews.findViewById(R.id.list_attach);
    	viewSystemLog= (View) hasViews.findViewById(R.id.view_system_log);
    	listInfos= (ListView) hasViews.findViewById(R.id.list_infos);
    	txtTitleRight= (TextView) hasViews.findViewById(R.id.txt_title_right);
    	editContent= (EditText) hasViews.findViewById(R.id.edit_content);
    	View view = hasViews.findViewById(R.id.txt_icon_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onBackClick();
                }
            });
        }
        view = hasViews.findViewById(R.id.relative_system_log);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    systemLogCheckClick();
                }
            });
        }
        view = hasViews.findViewById(R.id.relative_title_right);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    titleRightClick();
                }
            });
        }
        afterViews();
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 505 is handled as the gallery picker's result; other codes are ignored.
        switch (requestCode) {
		    case 505:
		        onResultOfGallery(resultCode, data);
		        break;
			default:
				break;
		}
    }
	void afterViews() {
    	txtTitleRight.setVisibility(View.VISIBLE);
    	txtTitleRight.setText(R.string.report_btn_send);
    	txtTitleRight.setTextColor(getResources().getColor(R.color.G1));
    	TextView txt=(TextView) findViewById(R.id.txt_title);
    	txt.setVisibility(View.VISIBLE);
    	txt.setText(getString(R.string.setting_menu_feedback));
    	// Tapping an attachment removes the entry at that position and redraws the strip. A long
    	// press does nothing.
    	adapter.init(new ItemListener() {
			@Override
			public void onLongClick(int position) {
			}
			
			@Override
			public void onClick(int position) {
				adapter.getDatas().remove(position);
				adapter.refresh();
			}
		});
    	listAttach.setAdapter(adapter);
    	// Seeds the list with one placeholder (null path, flag true). Compressed images are
    	// inserted before it at index 0, so it stays last, and the upload and count logic rely on
    	// that.
    	initAttachs();
    	adapterInfo.init();
    	listInfos.setAdapter(adapterInfo);
    	adapterInfo.addAll(getInfoDatas());
    	// Plain input is passed through faceUtils.getFaceTextImage together with the edit box.
    	// Input that is already Spanned is returned unchanged.
    	editContent.setFilters(new InputFilter[] { new InputFilter() {
            public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend) {
                if (source instanceof Spanned) {
                    return source;
                } else {
                    return faceUtils.getFaceTextImage(source, editContent);
                }
            }
        } });
	}
	
	private void initAttachs(){
		List<ImageAttach> attachs = new ArrayList<ImageAttach>();
		attachs.add(new ImageAttach(null, true));
		adapter.addAll(attachs);
	}
	
    public void onBackClick() {
		onBackPressed();
    }
	
	void titleRightClick(){
		// The keyed fast double-click check ignores a quick second tap on send, so such a tap does
		// not start another upload.
		if(!Utils.isFastDoubleClick("bug_report_send_click")){
			handleFileUploadInBackground();
		}
	}
	
	void systemLogCheckClick(){
		if(!Utils.isFastDoubleClick()){
			// Flips the flag and swaps the checkbox drawable to match.
			isSystemLogCheck=!isSystemLogCheck;
			int id=isSystemLogCheck?R.drawable.ic_system_log_check:R.drawable.ic_system_log_uncheck;
			viewSystemLog.setBackgroundResource(id);
		}
	}
	
	
	void handleFileUploadInBackground(){
		BackgroundExecutor.execute(() -> handleFileUploadInBackground_(), BackgroundExecutor.ThreadType.NETWORK);
	}

	/**
	 * Runs on a network thread. The last adapter item is the placeholder, so only indices 0 to
	 * size-2 are copied: with two images plus the placeholder, imgsToUpload holds items 0 and 1.
	 * With only the placeholder, null is passed instead of a list.
	 */
	void handleFileUploadInBackground_(){
		handleFileUploadStart();
		List<ImageAttach> attachs = adapter.getDatas();
		List<ImageAttach> imgsToUpload = null;
		if(attachs.size()>1){
			imgsToUpload = new ArrayList<ImageAttach>(attachs.size()-1);
			for(int i = 0;i<attachs.size()-1;i++){
				imgsToUpload.add( attachs.get(i));
			}
		}
		// uploadLogFiles blocks this thread, and its boolean decides which toast appears and
		// whether the activity closes.
		boolean result  = logUpLoadHandler.uploadLogFiles(editContent.getText().toString(), imgsToUpload, isSystemLogCheck);
		handleFileUploadResult(result);
	}

	void handleFileUploadStart(){
		UiThreadExecutor.runTask(() -> handleFileUploadStart_());
	}

	void handleFileUploadStart_(){
		pDialog = ProgressDialog.show(this, null, getString(R.string.solrofen_tip_dialog_waiting));
	}

	void handleFileUploadResult(boolean succ){
		UiThreadExecutor.runTask(() -> handleFileUploadResult_(succ));
	}

	void handleFileUploadResult_(boolean succ){
		closeDialog();
		// On failure the screen stays open with the input kept, so the user can send again; on
		// success the activity finishes.
		if(!succ){
			app.toast(R.string.report_bug_fail);
		}else{
			app.toast(R.string.report_bug_succ);
			finish();
		}
	}
	
	private List<SystemInfo> getInfoDatas(){
    	List<SystemInfo> datas= new ArrayList<SystemInfo>();
    	app_ver = getString(R.string.version_name);
    	sys_ver = device.getOsVersion();
    	// Underscores become hyphens. The list shows four rows, in this order: app version, OS
    	// version, model and report time.
    	modelName = device.getDeviceModel().replace("_", "-");
    	deviceName = device.getDeviceDevice().replace("_", "-");
    	manufacturerName = device.getDeviceManufacturer().replace("_", "-");
    	reportTime = EasyTimeUtils.getFormatedDate(System.currentTimeMillis());
    	
    	datas.add(new SystemInfo(getString(R.string.report_app_ver), app_ver));
    	datas.add(new SystemInfo(getString(R.string.report_sys_ver),sys_ver));
    	datas.add(new SystemInfo(getString(R.string.report_model_number),  modelName));
    	datas.add(new SystemInfo(getString(R.string.report_time), reportTime));
    	return datas;
	}

    void onResultOfGallery(int resultCode, Intent data) {
		switch (resultCode) {
		// -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED.
		case -1:
			String[] paths = data.getStringArrayExtra("all_path");
			if(paths == null || paths.length < 1) {
				app.toast(R.string.solrofen_tips_image_load_fail);
				break;
			}
			List<ImageAttach> datas = adapter.getDatas();
			// The minus one discounts the placeholder. With 4 entries (3 images) and 3 picks, sum
			// = 4 + 3 - 1 = 6, which is allowed. A fourth pick gives 7, which is refused with a
			// toast, and none of the picks are added.
			int sum =  datas.size() + paths.length - 1;
			if(sum > MAX_NUMBER){
				app.toast(String.format(getString(R.string.solrofen_image_over_sum), MAX_NUMBER));
				break;
			}
			// Passes the adapter's own list, so the later insert changes the adapter's data
			// directly.
			batchCompressImage(paths,datas);
			break;
		case 0:// cancel no need handle
			break;
		default:// error
			app.toast(R.string.solrofen_tips_image_load_fail);
			break;
		}
	}
	
	void batchCompressImage(String[] paths, List<ImageAttach> datas){
		BackgroundExecutor.execute(() -> batchCompressImage_(paths, datas), BackgroundExecutor.ThreadType.CALCULATION);
	}

	/**
	 * Runs on a calculation thread; new entries are added to the adapter list on the UI thread,
	 * followed by the refresh.
	 */
	void batchCompressImage_(String[] paths, List<ImageAttach> datas){
		batchCompressStart();
		final List<ImageAttach> added = new ArrayList<ImageAttach>();
		for(String path : paths){
			// A result that Utils.isNull rejects, or whose file does not exist, is skipped without
			// a message, so fewer images than picked may be added.
			String localPath = imageUtils.compress(path,70);
			if( !Utils.isNull(localPath) && new File(localPath).exists()){
				// Inserting each image at index 0 reverses the pick order: picks A then B give [B,
				// A]. That batch is then placed ahead of the existing images.
				added.add(0, new ImageAttach(localPath, false));
			}
		}
		// The shared list is changed on the UI thread, and the refresh task is posted right after
		// this one.
		UiThreadExecutor.runTask(() -> datas.addAll(0, added));
		batchCompressResult();
	}
	
	void batchCompressStart(){
		UiThreadExecutor.runTask(() -> batchCompressStart_());
	}

	void batchCompressStart_(){
		pDialog = ProgressDialog.show(this, null, getString(R.string.solrofen_tip_dialog_waiting));
	}

	void batchCompressResult(){
		UiThreadExecutor.runTask(() -> batchCompressResult_());
	}

	void batchCompressResult_(){
		closeDialog();
		adapter.refresh();
	}
	
	/**
	 * Clearing pDialog after a dismiss makes a second call do nothing. Upload and compression both
	 * close their dialog here.
	 */
	private void closeDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
                // may try to dismiss a dead context
            }
            pDialog = null;
        }
    }
}
