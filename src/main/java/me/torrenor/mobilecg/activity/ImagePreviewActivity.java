/*
 * Shows a set of images full screen in a swipeable pager, with a menu to forward or save the
 * current one. Intent extras are read and the shared helpers are fetched before super.onCreate.
 * Setting the content view then binds the views and runs afterViews, which builds the PreviewImage
 * list from the source chosen by the preview type and sets up the pager. Each page's holder loads
 * a thumbnail and a large image. When the large image loads, its disk-cache file is stored by page
 * index, and saving reads that file. Event-bus messages about calls can close the screen, and taps
 * toggle the title and bottom bars.
 */
package me.torrenor.mobilecg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.palmwin.proxy.JsonProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.DuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.constant.PreviewType;
import me.torrenor.mobilecg.constant.Scheme;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.events.CallCloseEvent;
import me.torrenor.mobilecg.events.CallSceneInfo;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.IconFontHandler;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IIconFont;
import me.torrenor.mobilecg.listener.OnPageChangeListenerAdapter;
import me.torrenor.mobilecg.listener.OnPhotoTapListener;
import me.torrenor.mobilecg.model.ImageMsgBody;
import me.torrenor.mobilecg.model.PreviewImage;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.AnimUtils;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.SDCard;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IAnimUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.INetwork;
import me.torrenor.mobilecg.util.interfaces.ISDCard;
import me.torrenor.mobilecg.viewinterfaces.IMessageView;
import me.torrenor.mobilecg.views.CGImageView;
import me.torrenor.mobilecg.views.ImageStateCallback;
import me.torrenor.mobilecg.views.ProgressWheel;
import me.torrenor.mobilecg.views.ScaleImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImagePreviewActivity extends BaseActivity implements IMessageView {

	/**
	 * Keys for the intent extras that injectExtras_ reads. IMG_URLS_EXTRA is also used to pass the
	 * semicolon-joined path list to ImageAllActivity.
	 */
	public static final String P_NOW_EXTRA = "position";
	public static final String IMG_URLS_EXTRA = "pic_url";
	public static final String ACTION_TEXT_EXTRA = "action_text";
	public static final String TYPE_EXTRA = "preview_type";
	public static final String NEED_SELECTED_PREVIEW_EXTRA = "need_selected_preview";
	public static final String IS_GROUP_EXTRA = "is_group";
	public static final String FROM_EXTRA = "from";
	public static final String IMAGE_W_EXTRA = "image_w";
	public static final String IMAGE_H_EXTRA = "image_h";
	public static final String VIEW_XY_EXTRA = "view_xy";
	public static final String ROOM_ID_EXTRA = "room_id";
	public static final String MSG_UUID_EXTRA = "msg_uuid";


	/**
	 * Stays SINGLE when no TYPE_EXTRA is given. It chooses the image source in afterViews and
	 * changes how taps, back and the title-right button behave.
	 */
	PreviewType type = PreviewType.SINGLE;
	/**
	 * One URL for SINGLE and AVATAR, or a semicolon-separated list for DEMO and LOCAL.
	 */
	String imgUrls;
	String actionText;
	boolean needSelectedPreview;
	boolean isGroup;
	/**
	 * Conversation id: TALK mode queries image messages with it, and forwarded messages use it as
	 * their conversation id.
	 */
	String from;
	/**
	 * image_w and image_h, with view_xy, give the size and vertical position that the AVATAR exit
	 * animation shrinks toward.
	 */
	int image_w;
	int image_h;
	/**
	 * In TALK mode, the page whose message has this uuid opens first.
	 */
	String msg_uuid;
	/**
	 * Holds two zeros by default and is replaced whole by the extra. Only index 1 is read, as the
	 * pivot Y in animOut.
	 */
	int[] view_xy = new int[2];
	String roomId;

	RelativeLayout rlRoot;
	TextView txtIconMenu;
	ViewPager pagerImg;
	RelativeLayout relativeBtnAll;
	RelativeLayout relativeBottom;
	RelativeLayout relativeTitle;


	ISDCard sdcard;
	INetwork network;
	IFile fileUtils;
	IFileHandler fileHandler;
	IEventSender eventSender;
	IDuduMessageActions duduMessageAction;
	IIconFont iconFontHandler;
	IImageUtils imageUtils;
	IAnimUtils animUtils;
	IDBHandler dbHandler;
	INetHandler netHandler;

	/**
	 * Index of the current page. It is set from the extra, from a msg_uuid match, and on every
	 * page change, and it indexes both previewImages and imageFileArray.
	 */
	int pNow = 0;

	/**
	 * Maps a page index to the cached file of that page's loaded large image. A missing entry
	 * means save has nothing to copy.
	 */
	SparseArray<File> imageFileArray = new SparseArray<>();
	/**
	 * Starts true because afterViews hides the title bar, so the bars begin hidden.
	 */
	private boolean isFullScreen = true;
	/**
	 * True while a bar slide animation runs. showPopupWindowMenu refuses to open while it is set.
	 */
	private boolean isAnimating = false;
	private PopupWindow popWindowMenu;
	private View popView;

	private List<PreviewImage> previewImages;

	private LayoutInflater layoutInflater;

	/**
	 * Extras and helpers must be ready before setContentView, because that call runs afterViews
	 * through onViewChanged, and afterViews uses them at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		eventSender.register(this);
		overridePendingTransition(R.anim.solrofen_win_zoom_out, R.anim.solrofen_fade_out_300);
		setContentView(R.layout.solrofen_activity_image_preview);
	}

	private void init_(Bundle savedInstanceState) {
		injectExtras_();
		init();
	}

	/**
	 * Each setContentView overload binds the views again and runs afterViews again.
	 */
	@Override
	public void setContentView(int layoutResID){
		super.setContentView(layoutResID);
		onViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params){
		super.setContentView(view, params);
		onViewChanged(this);
	}

	@Override
	public void setContentView(View view){
		super.setContentView(view);
		onViewChanged(this);
	}
	/**
	 * Only before ECLAIR does the back key get routed to onBackPressed by hand; later platforms
	 * call onBackPressed themselves.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A click listener is attached only when its view exists in the layout. afterViews runs last
	 * and uses relativeTitle and txtIconMenu without null checks.
	 */
	public void onViewChanged(final Activity hasViews) {
		rlRoot = (RelativeLayout) hasViews.findViewById(R.id.rl_root);
		txtIconMenu = (TextView) hasViews.findViewById(R.id.txt_icon_menu);
		pagerImg = (ViewPager) hasViews.findViewById(R.id.pager_img);
		relativeBtnAll = (RelativeLayout) hasViews.findViewById(R.id.relative_btn_all);
		relativeBottom = (RelativeLayout) hasViews.findViewById(R.id.relative_bottom);
		relativeTitle = (RelativeLayout) hasViews.findViewById(R.id.relative_title);
		{
			if (txtIconMenu != null) {
				txtIconMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						titleRightClick();
					}
				});
			}
		}
		{
			if (relativeBtnAll != null) {
				relativeBtnAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						btnAllImageClick();
					}
				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.txt_icon_back);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						btnActionBackClick();
					}
				});
			}
		}
		afterViews();
	}

	/**
	 * Only keys that are present overwrite a field, so a missing extra keeps the field's default.
	 * For example, pNow stays 0 and type stays SINGLE.
	 */
	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null) {
			if (extras_.containsKey(TYPE_EXTRA)) {
				type = (PreviewType) extras_.getSerializable(TYPE_EXTRA);
			}
			if (extras_.containsKey(IMG_URLS_EXTRA)) {
				imgUrls = extras_.getString(IMG_URLS_EXTRA);
			}
			if (extras_.containsKey(P_NOW_EXTRA)) {
				pNow = extras_.getInt(P_NOW_EXTRA);
			}
			if (extras_.containsKey(ACTION_TEXT_EXTRA)) {
				actionText = extras_.getString(ACTION_TEXT_EXTRA);
			}
			if (extras_.containsKey(NEED_SELECTED_PREVIEW_EXTRA)) {
				needSelectedPreview = extras_.getBoolean(NEED_SELECTED_PREVIEW_EXTRA);
			}
			if (extras_.containsKey(IS_GROUP_EXTRA)) {
				isGroup = extras_.getBoolean(IS_GROUP_EXTRA);
			}
			if (extras_.containsKey(FROM_EXTRA)) {
				from = extras_.getString(FROM_EXTRA);
			}
			if (extras_.containsKey(IMAGE_W_EXTRA)) {
				image_w = extras_.getInt(IMAGE_W_EXTRA);
			}
			if (extras_.containsKey(IMAGE_H_EXTRA)) {
				image_h = extras_.getInt(IMAGE_H_EXTRA);
			}
			if (extras_.containsKey(MSG_UUID_EXTRA)) {
				msg_uuid = extras_.getString(MSG_UUID_EXTRA);
			}
			if (extras_.containsKey(VIEW_XY_EXTRA)) {
				view_xy = extras_.getIntArray(VIEW_XY_EXTRA);
			}
			if (extras_.containsKey(ROOM_ID_EXTRA)) {
				roomId = extras_.getString(ROOM_ID_EXTRA);
			}
		}
	}

	/**
	 * Reads the new intent's extras again but does not rebuild the pager.
	 */
	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		injectExtras_();
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 508 is the request code btnAllImageClick uses when it opens ImageAllActivity.
			case 508: {
				onResultOfImageEdit(resultCode, data);
				break;
			}
		}
	}

	void btnActionBackClick() {
		handleBackPress();
	}

	/**
	 * In LOCAL mode the button shows the action label, and a click confirms with RESULT_OK. Every
	 * other mode opens the forward/save popup.
	 */
	void titleRightClick() {
		if(type == PreviewType.LOCAL){
			setResult(Activity.RESULT_OK);
			finish();
		} else
		showPopupWindowMenu();
	}

	/**
	 * Sends all paths as one string such as "a;b;". The chosen page comes back through
	 * onActivityResult, and the zero transitions suppress the default animation.
	 */
	void btnAllImageClick(){
		Intent intent = new Intent(context, ImageAllActivity.class);
		intent.putExtra(IMG_URLS_EXTRA, getAllImageStrings());
		animUtils.openActivity(intent, 508);
		overridePendingTransition(0, 0);
	}

	@Override protected boolean needCamera() {
		return false;
	}

	/**
	 * Closes at once when there is nothing to show. That covers null or empty input (as
	 * Utils.isNull judges it) and input like " ; ", which becomes ";" once spaces are removed.
	 */
	void afterViews() {
		setDefaultStatusBarColor();
		if (Utils.isNull(imgUrls) || imgUrls.replace(" ", "").equals(";")) {
			finish();
			return;
		} else {
			// Without an SD card the preview does not open; a toast is shown instead.
			if (!sdcard.isSdcardAvaliable()) {
				mApp.toast(R.string.solrofen_need_sdcard);
				finish();
				return;
			}
		}

		layoutInflater = LayoutInflater.from(context);

		relativeTitle.setVisibility(View.GONE);

		boolean isLocal = type == PreviewType.LOCAL;
		// LOCAL shows a plain-text label: actionText, or the default send string when it is empty.
		// The other modes show an icon-font glyph for the menu.
		txtIconMenu.setTypeface(isLocal ? Typeface.DEFAULT : iconFontHandler.getIconFont());
		String s = Utils.isNull(actionText) ? getString(R.string.solrofen_image_title_send) : actionText;
		txtIconMenu.setText(isLocal ? s
				: getString(R.string.solrofen_font_img_setting));

		// The all-images button stays disabled until a large image has loaded and onSuccess calls
		// enableButtons(true).
		enableButtons(false);
		// SINGLE, AVATAR, DEMO and LOCAL build the list right here and then post the pager setup.
		// TALK queries the database and sets up the pager itself once the list is built.
		switch (type) {
			case SINGLE:
			case AVATAR: {
				getSingleImage(imgUrls);
				initPagerInUI();
				break;
			}
			case TALK: {
				getConversationImages();
				break;
			}
			case DEMO: {
				getDemoImages(imgUrls);
				initPagerInUI();
				break;
			}
			// LOCAL also shows the title bar, which holds the confirm button, and hides the bottom
			// bar.
			case LOCAL: {
				getDemoImages(imgUrls);
				initPagerInUI();
				initPreviewLocal();
				break;
			}
		}
	}

	void init() {
		sdcard = SDCard.getInstance();
		network = NetworkUtils.getInstance(this);
		fileUtils = FileUtils.getInstance_(this);
		fileHandler = FileHandler.getInstance_(context);
		eventSender = EventSender.getInstance_();
		duduMessageAction = DuduMessageActions.getInstance_(this, this);
		iconFontHandler = IconFontHandler.getInstance_(this);
		imageUtils = ImageUtils.getInstance_(this);
		animUtils = AnimUtils.getInstance_(this);
		dbHandler = DBHandler.getInstance_(this);
		netHandler = NetHandler.getInstance_(this);
		// The plain handler is replaced by the proxy that
		// NetHandlerRetryInvocationHandler.newInstance returns, so later calls go through it.
		netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
	}

	/**
	 * Acts only when needSelectedPreview is set. In a group call the screen closes only if the
	 * event's room id equals roomId; in any other call it closes unconditionally.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveCallHangup(CallCloseEvent callCloseEvent) {
		if (needSelectedPreview) {
			if (isGroup){
				if(isSameRoomId(callCloseEvent.getRoomId(), roomId)){
					finish();
				}else{
					Utils.debug("RoomId is not match");
				}
			}else{
				finish();
			}
		}
	}

	/**
	 * Returns false when roomIdA is null, even if roomIdB is null too.
	 */
	private boolean isSameRoomId(String roomIdA, String roomIdB) {
		return (roomIdA != null) ? roomIdA.equals(roomIdB) : false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		eventSender.unregister(this);
	}

	private void initPreviewLocal(){
		relativeTitle.setVisibility(View.VISIBLE);
		relativeBottom.setVisibility(View.GONE);
	}

	/**
	 * The popup is built once and then reused. x lines its right edge up with the screen edge: a
	 * 1080 px screen and a 400 px menu give x = 680. Below KITKAT, y also adds the top of the
	 * window's visible display frame.
	 */
	private void showPopupWindowMenu() {
		if (isAnimating)
			return;
		if (popWindowMenu == null) {
			initPopWindowMenu();
		}
		int dropdownContentWidth = getResources().getDimensionPixelSize(R.dimen.solrofen_img_popup_menu_w);
		int x, y;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			x = Math.abs(config.getScreenWidth() - dropdownContentWidth);
			y = relativeTitle.getHeight();
		} else {
			Rect visibleRect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
			x = Math.abs(config.getScreenWidth() - dropdownContentWidth);
			y = relativeTitle.getHeight() + visibleRect.top;
		}
		popWindowMenu.showAtLocation(popView, Gravity.NO_GRAVITY, x, y);

		// The menu icon stays disabled while the popup is up. The dismiss listener set in
		// initPopWindowMenu enables it again.
		txtIconMenu.setEnabled(false);
		delayToHideMenu();
	}

	/**
	 * After 400 ms the popup is dismissed if the bars are animating or still hidden. For example,
	 * opening the menu while isFullScreen is true closes it again shortly after.
	 */
	void delayToHideMenu() {
		UiThreadExecutor.runTask(() -> delayToHideMenu_(), 400L);
	}
	void delayToHideMenu_() {
		if (isAnimating || isFullScreen) {
			popWindowMenu.dismiss();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceivePPTMessage(CallSceneInfo callSceneInfo) {
		switch (callSceneInfo.getCommandType()) {
			// Command type 1 closes the preview; every other type is ignored.
			case 1:
				finish();
				break;
		}
	}

	@SuppressLint("InflateParams")
	private void initPopWindowMenu() {
		popView = LayoutInflater.from(context).inflate(R.layout.solrofen_layout_menu_preview, null);
		popView.findViewById(R.id.btn_forward).setOnClickListener(menuItemClick);
		popView.findViewById(R.id.btn_save).setOnClickListener(menuItemClick);
		int dropdownContentWidth = getResources().getDimensionPixelSize(R.dimen.solrofen_img_popup_menu_w);
		popWindowMenu = new PopupWindow(context);
		popWindowMenu.setContentView(popView);
		popWindowMenu.setWidth(dropdownContentWidth);
		popWindowMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindowMenu.setFocusable(true);
		popWindowMenu.setAnimationStyle(R.style.solrofen_anim_pop_window);
		popWindowMenu.setBackgroundDrawable(new ColorDrawable(0));
		popWindowMenu.setOnDismissListener(() -> txtIconMenu.setEnabled(true));
	}

	/**
	 * Whichever item is clicked, the popup is dismissed after its action runs.
	 */
	private View.OnClickListener menuItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_forward) {
				forwardImage();
			} else if (id == R.id.btn_save) {
				saveImage();
			}
			popWindowMenu.dismiss();
		}
	};

	/**
	 * Builds an unsent "picurl" message from the current page's path. Its send time and message id
	 * are 0, its status is -1, and it carries the user's uid, nickname and avatar. The SDK client
	 * is then notified so the message can be forwarded.
	 */
	private void forwardImage() {
		String url = previewImages.get(pNow).getPath();
		DuduMessage message = new DuduMessage()
				.setMsgUUID(Utils.getUUID())
				.setSendTime(0)
				.setMsgType("picurl")
				.setSender(config.getUid())
				.setConversationId(from)
				.setMsgRaw(JsonProxy.toJson(new ImageMsgBody(url, "")))
				.setMsgId(0)
				.setConversationType(ConversationType.USER)
				.setMsgStatus(-1)
				.setNickname(config.getNickname())
				.setAvatarUrl(config.getAvatarUrl());
		CGSDKClientImpl.getInternalInstance().notifyForwardMsg(message);
	}

	/**
	 * Posts the pager setup as a task through UiThreadExecutor.
	 */
	void initPagerInUI() {
		UiThreadExecutor.runTask(() -> initPagerInUI_());
	}
	/**
	 * Creates a new adapter on every call. The counter is 1-based: pNow 2 of 5 pages shows "3/5".
	 * SINGLE hides the counter and the all-images button. setCurrentItem is skipped for page 0
	 * because the pager already starts there.
	 */
	void initPagerInUI_() {
		adapter = new PreviewImagePagerAdapter();
		pagerImg.setAdapter(adapter);
		adapter.setPreviewImages(previewImages);
		pagerImg.addOnPageChangeListener(new OnPageChangeListenerAdapter() {
			@Override
			public void onPageSelected(int page) {
				pNow = page;
				setTitleText((pNow + 1) + "/" + adapter.getCount());
			}
		});
		int size = adapter.getCount();
		if (type != PreviewType.SINGLE){
			setTitleText((pNow + 1) + "/" + size);
			relativeBtnAll.setVisibility(View.VISIBLE);
		} else {
			setTitleText("");
			relativeBtnAll.setVisibility(View.GONE);
		}
		if (pNow != 0) {
			pagerImg.setCurrentItem(pNow);
		}
	}

	/**
	 * On API 19 and above, titleH also includes the status bar height. Showing slides the title
	 * from -titleH to 0 and the bottom bar from +titleH to 0; hiding runs the reverse. With titleH
	 * 72, hiding moves the title 0 to -72. Both views are made VISIBLE first, so once hidden they
	 * stay visible but off screen.
	 */
	private void showOrHideOtherView(final boolean show) {
		isAnimating = true;
		int titleH = getResources().getDimensionPixelSize(R.dimen.solrofen_title_h);
		if (Build.VERSION.SDK_INT>=19) {
			int statusBarHeight = Utils.getStatusBarHeight(this);
			titleH += statusBarHeight;
		}

		int tST = show ? -titleH : 0;
		int tET = show ? 0 : -titleH;
		int tSB = show ? titleH : 0;
		int tEB = show ? 0 : titleH;

		final AnimatorSet set = new AnimatorSet();
		set.setDuration(300);
		set.setInterpolator(show ? new DecelerateInterpolator() : new AccelerateInterpolator());
		ObjectAnimator animT = ObjectAnimator.ofFloat(relativeTitle,
				"translationY", tST, tET);
		set.play(animT);
		// The bottom bar is animated only when the all-images button is visible.
		if (needBottomView()) {
			ObjectAnimator animB = ObjectAnimator.ofFloat(relativeBottom,
					"translationY", tSB, tEB);
			set.play(animB);
			relativeBottom.setVisibility(View.VISIBLE);
		}
		relativeTitle.setVisibility(View.VISIBLE);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimating = false;
			}
		});
		set.start();
	}

	private boolean needBottomView() {
		return relativeBtnAll.getVisibility() == View.VISIBLE;
	}

	/**
	 * Keeps its own reference to the activity's list. getCount is 0 while the list is null.
	 */
	class PreviewImagePagerAdapter extends PagerAdapter {
		/**
		 * 存储图片资源
		 */
		private List<PreviewImage> previewImages;

		public void setPreviewImages(List<PreviewImage> previewImages) {
			this.previewImages = previewImages;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return previewImages == null ? 0 : previewImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View v = layoutInflater.inflate(R.layout.solrofen_img_preview, null);
			PreviewImageHolder previewImageHolder = new PreviewImageHolder();
			previewImageHolder.init(v);
			previewImageHolder.page = position;
			v.setTag(previewImageHolder);
			container.addView(v);
			Utils.debug("PreviewImagePagerAdapter - instantiateItem " + position + " view: " + v + " holder: " + previewImageHolder);

			previewImageHolder.loadImage(previewImages.get(position));

			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Utils.debug("PreviewImagePagerAdapter - destroyItem " + position + " view: " + object);
			container.removeView((View) object);
		}

		/**
		 * POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
		 * called.
		 */
		@Override public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	PreviewImagePagerAdapter adapter;

	/**
	 * One holder per page. It receives the large image's callbacks, while the thumbnail has its
	 * own. The failure icon appears only when the large image failed and no thumbnail loaded; a
	 * thumbnail that arrives later hides it again.
	 */
	class PreviewImageHolder implements ImageStateCallback, OnPhotoTapListener {
		CGImageView thumbImageView;
		ScaleImageView largeImageView;
		ProgressWheel progressWheel;
		ImageView failImg;

		PreviewImage previewImage;
		int page = 0;
		boolean thumbLoaded = false;
		boolean imageFailure = false;
		boolean imageLoaded = false;

		void init(View view) {
			thumbImageView = (CGImageView)view.findViewById(R.id.img_placeholder);
			largeImageView = (ScaleImageView)view.findViewById(R.id.img_preview);
			progressWheel = (ProgressWheel)view.findViewById(R.id.pbar_dl);
			failImg = (ImageView)view.findViewById(R.id.id_load_fail);

			largeImageView.setMinimumScaleType(3);
		}

		/**
		 * A thumbnail is loaded first only for images not already available locally. That skips
		 * paths with a file scheme, scheme-less paths guessed as files, and http paths whose cache
		 * file exists. The large image always loads, and the failure icon is cleared for each new
		 * load.
		 */
		public void loadImage(PreviewImage previewImage) {
			Utils.debug("PreviewImageHolder - loadImage " + previewImage.getPath() + " page: " + page);

			this.previewImage = previewImage;
			thumbImageView.setImageStateCallback(new ImageStateCallback() {
				@Override
				public void onSuccess(int displayWidth, int displayHeight, int imageWidth, int imageHeight) {
					thumbLoaded = true;
					if(imageFailure){
						failImg.setBackgroundResource(R.drawable.solrofen_shape_transparent);
						failImg.setImageResource(R.drawable.solrofen_shape_transparent);
					}
				}

				@Override
				public void onFailure() {

				}

				@Override
				public void onRelease() {

				}

				@Override
				public void onProgress(int progress) {

				}
			});
			largeImageView.setImageStateCallback(this);
			boolean loadThumb = true;
			if (!fileUtils.hasScheme(previewImage.getPath())) {
				String guessedScheme = fileUtils.guessScheme(previewImage.getPath());
				if (Scheme.FILE.toString().equals(guessedScheme)) {
					loadThumb = false;
				}
			} else {
				if (previewImage.getPath().startsWith(Scheme.FILE.toString())) {
					loadThumb = false;
				}else if(previewImage.getPath().startsWith("http")){
					String filePath = imageUtils.getFrescoImageCacheFileName(previewImage.getPath());
					if(fileUtils.isFileExists(filePath)){
						loadThumb = false;
					}
				}
			}
			if (loadThumb) {
				CGImageView.OptionParams optionParams = new CGImageView.OptionParams();
				optionParams.thumbRequestLevel = ImageRequest.RequestLevel.DISK_CACHE;
				thumbImageView.load(previewImage.getPath(), null, optionParams);
			}
			largeImageView.load(previewImage.getPath());
			failImg.setBackgroundResource(R.drawable.solrofen_shape_transparent);
			failImg.setImageResource(R.drawable.solrofen_shape_transparent);
			largeImageView.setOnPhotoTapListener(this);
		}

		/**
		 * Clears the thumbnail, hides the progress wheel and enables the all-images button. It
		 * then rebuilds the encoded cache key for the same URI. Only if the main disk cache holds
		 * that key is the file recorded for this page, so images not in that cache cannot be
		 * saved.
		 */
		@Override
		public void onSuccess(int displayWidth, int displayHeight, int imageWidth, int imageHeight) {
			imageLoaded = true;
			Utils.debug("PreviewImageHolder - onImageGet page: " + page);

			thumbImageView.load(null);

			progressWheel.setVisibility(View.INVISIBLE);
			failImg.setBackgroundResource(R.drawable.solrofen_shape_transparent);
			failImg.setImageResource(R.drawable.solrofen_shape_transparent);
			enableButtons(true);

			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(fileUtils.parseUrl(previewImage.getPath())).build();
			CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, this);
			if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
				BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
				// The cast requires the main file cache to return file-backed resources.
				File fileImg = ((FileBinaryResource) resource).getFile();
				imageFileArray.put(page, fileImg);
			}
		}

		/**
		 * Values 1 to 100 show the wheel and all others hide it. The value is then scaled by 3.6,
		 * so 50 becomes 180 and 100 becomes 360.
		 */
		@Override
		public void onProgress(int progress) {
			if (progress > 0 && progress <= 100) {
				if (progressWheel.getVisibility() != View.VISIBLE) {
					progressWheel.setVisibility(View.VISIBLE);
				}
			} else if (progressWheel.getVisibility() == View.VISIBLE) {
				progressWheel.setVisibility(View.INVISIBLE);
			}
			int progressNew = (int) (progress * 3.6);
			progressWheel.setProgress(progressNew);
		}

		@Override
		public void onFailure() {
			imageFailure = true;
			Utils.debug("PreviewImageHolder - onFailure page: " + page);
			progressWheel.setVisibility(View.INVISIBLE);
			if(!thumbLoaded){
				failImg.setBackgroundResource(R.color.solrofen_bg_white);
				failImg.setImageResource(R.drawable.solrofen_img_load_fail);
			}
		}

		/**
		 * Only clears imageLoaded; the page's entry in imageFileArray is kept.
		 */
		@Override
		public void onRelease() {
			Utils.debug("PreviewImageHolder - onRelease page: " + page);
			imageLoaded = false;
		}

		@Override
		public void onPhotoTap(View view, float x, float y) {
			handleTapClick();
		}
	}

	/**
	 * Affects only the all-images button.
	 */
	private void enableButtons(boolean enable) {
		relativeBtnAll.setEnabled(enable);
	}

	/**
	 * 处理图片单击事件
	 */
	private void handleTapClick() {
		// LOCAL ignores taps, because the outer if has no braces and the whole else chain is its
		// body. AVATAR treats a tap like back. Every other mode toggles the bars and flips
		// isFullScreen.
		if (type != PreviewType.LOCAL)
			if (type == PreviewType.AVATAR) {
				handleBackPress();
			} else {
				//控制播报栏隐现
				if (isFullScreen) {
					showOrHideOtherView(true);
					isFullScreen = false;
				} else {
					showOrHideOtherView(false);
					isFullScreen = true;
				}
			}
	}

	/**
	 * Every path is followed by ";", including the last, so ["a","b"] becomes "a;b;".
	 */
	private String getAllImageStrings() {
		StringBuilder buffer = new StringBuilder();
		for(PreviewImage data : previewImages){
			buffer.append(data.getPath()).append(";");
		}
		return buffer.toString();
	}

	/**
	 * Builds a ".jpg" name from the current page's cached file. It goes in the camera album folder
	 * when the file is internal, or in the image cache directory otherwise. An existing copy is
	 * reused. Returns null when nothing is cached for the page or the copy throws.
	 */
	private File copyTempFile() {
		File fileImg = imageFileArray.get(pNow);
		if (fileImg == null) {
			return null;
		}
		// Copy local media file to external dir.
		File file;
		if (fileUtils.isFromInternal(fileImg.getAbsolutePath())) {
			file = new File(fileHandler.getCameraAlbumFolder(), fileImg.getName() + ".jpg");
		} else {
			file = new File(fileHandler.getCacheDirByType(IFileHandler.CacheDir.IMAGE), fileImg.getName() + ".jpg");
		}
		if (!file.exists()) {
			try {
				fileUtils.copyFile(fileImg, file);
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
		}
		return file;
	}

	/**
	 * Guard checks run in order: SD card, camera folder, then a cached file for pNow. The
	 * destination is the cached file's name plus ".jpg". An existing destination counts as saved
	 * and is scanned again. After a copy, success is decided by whether the file now exists.
	 */
	private void saveImage() {
		if (!sdcard.isSdcardAvaliable()) {
			mApp.toast(R.string.solrofen_need_sdcard);
			Utils.debug("saveImage return 0");
			return;
		}
		String camDir = fileHandler.getCameraAlbumFolder();
		if (camDir == null) {
			mApp.toast(R.string.solrofen_need_sdcard);
			Utils.debug("saveImage return 1");
			return;
		}
		File fileImg = imageFileArray.get(pNow);
		if (fileImg == null) {
			Utils.debug("saveImage return 2");
			return;
		}
		File dst = new File(camDir, fileImg.getName() + ".jpg");
		if (dst.exists()) {
			mApp.toast(R.string.solrofen_tips_image_save_succ);
			fileHandler.scanImageFile(dst.getAbsolutePath());
			Utils.debug("saveImage return 3");
			return;
		}
		try {
			fileUtils.copyFile(fileImg, dst);
			if (dst.exists()) {
				mApp.toast(R.string.solrofen_tips_image_save_succ);
				fileHandler.scanImageFile(dst.getAbsolutePath());
			} else {
				mApp.toast(R.string.solrofen_tips_image_save_fail);
			}
		} catch (Exception e) {
			mApp.toast(R.string.solrofen_tips_image_save_fail);
			Utils.debug("saveImage : " + e.toString());
		}
	}

	/**
	 * Ignores any result other than RESULT_OK. Without a "position" extra the pager moves to page
	 * 0.
	 */
	void onResultOfImageEdit(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		int position = data.getIntExtra("position", 0);
		pagerImg.setCurrentItem(position);
	}

	/**
	 * Left empty; this screen does nothing with these message-view callbacks.
	 */
	@Override
	public void sendMessageResponse(DuduMessage message) {
	}

	@Override
	public void setMessageExtraResp(DuduMessage message) {

	}

	@Override
	public void compressImagesResp(boolean conversationChanged) {

	}

	@Override
	public void batchSendMessageResponse(DuduMessage message, String type, String currentUser, Runnable callback) {
		// Posts the work as a task through UiThreadExecutor.
		UiThreadExecutor.runTask(() -> batchSendMessageResponse_(message, type, currentUser, callback));
	}
	/**
	 * Shows a toast, announces the message as a new one when it is present, and then runs the
	 * callback when one is given.
	 */
	public void batchSendMessageResponse_(DuduMessage message, String type, String currentUser, Runnable callback) {
		mApp.toast(R.string.solrofen_tips_image_forwarding);
		if(message != null){
			eventSender.newMessages(new DuduMessage[]{message}, true);
		}
		if(callback != null){
			callback.run();
		}
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.solrofen_fade_in_300, R.anim.solrofen_win_zoom_in);
	}

	/**
	 * Only AVATAR closes with the shrink animation; every other type finishes at once.
	 */
	private void handleBackPress() {
		if (type == PreviewType.AVATAR) {
			animOut();
		} else
			finish();
	}

	/**
	 * The scale is the image size over the screen size: a 270 px wide image on a 1080 px screen
	 * gives scaleX 0.25. A missing image_w gives 0. The pivot is the screen's horizontal centre
	 * and view_xy[1]. The animation uses the pager's first child view, and the root fades out over
	 * 500 ms.
	 */
	private void animOut() {
		View view = pagerImg.getChildAt(0);
		int s_height = config.getScreenHeight();
		int s_width = config.getScreenWidth();
		float scaleY = image_h * 1.0f / s_height;
		float scaleX = image_w * 1.0f / s_width;
		view.setPivotX(s_width/ 2);
		view.setPivotY(view_xy[1]);

		AnimatorSet animSet = new AnimatorSet();
		animSet.setInterpolator(new AccelerateInterpolator());
		animSet.setDuration(500);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(rlRoot, "alpha", 1f, 0f);
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1f, scaleX);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1f, scaleY);

		animSet.playTogether(alpha, scaleXAnim, scaleYAnim);
		animSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				ImagePreviewActivity.this.finish();
				ImagePreviewActivity.this.overridePendingTransition(R.anim.solrofen_fade_in, 0);
			}
		});
		animSet.start();
	}

	/**
	 * Posts the toast and finish as a task through UiThreadExecutor.
	 */
	void loadFailAndFinish() {
		UiThreadExecutor.runTask(() -> loadFailAndFinish_());
	}
	void loadFailAndFinish_() {
		mApp.toast(R.string.solrofen_tips_image_load_fail);
		finish();
	}

	/**
	 * Posts the database query and list building as a task through UiThreadExecutor.
	 */
	void getConversationImages() {
		UiThreadExecutor.runTask(() -> getConversationImages_());
	}
	/**
	 * A null result shows a toast and closes the screen. Messages whose JSON does not parse are
	 * skipped. pNow becomes the last index whose uuid matches msg_uuid; if none match, the value
	 * from the extra stays.
	 */
	void getConversationImages_() {
		previewImages = new ArrayList<>();
		List<DuduMessage> datas = dbHandler.getDuduMessagesOnlyImage(from);
		if (datas == null) {
			loadFailAndFinish();
		} else {
			for(DuduMessage data : datas){
				ImageMsgBody imageMsgBody = JsonProxy.fromJson(data.getMsgRaw(), ImageMsgBody.class);
				if(imageMsgBody != null){
					previewImages.add(new PreviewImage(imageMsgBody.getOriginUrl(), false, true, data.getSendTime(), -1,data.getMsgUUID()));
				}
			}
			for(int i = 0; i < previewImages.size(); i++){
				String uuid = previewImages.get(i).getMsg_uuid();
				if(uuid!= null && uuid.equals(msg_uuid))
					pNow = i;
			}
			initPagerInUI();
		}
	}

	/**
	 * A list holding the one URL.
	 */
	private void getSingleImage(String url) {
		previewImages = new ArrayList<>();
		previewImages.add( new PreviewImage(url, false, true, 0, -1, null));
	}

	/**
	 * String.split drops trailing empty strings, so "a;b;" gives two entries, while "a;;b" gives
	 * three, one of them empty.
	 */
	private void getDemoImages(String imgUrls) {
		previewImages = new ArrayList<>();
		String[] arr = imgUrls.split(";");
		for (String url : arr) {
			previewImages.add(new PreviewImage(url, false, true, 0, -1, null));
		}
	}
}
