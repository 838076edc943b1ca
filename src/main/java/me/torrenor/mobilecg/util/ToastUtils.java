/*
 * Shows toasts through one lazily built singleton. The plain toast methods reuse one inflated view
 * and one Toast, placing it by ToastType and a vertical margin. The costume variants build a fresh
 * view and Toast on each call at an absolute top-left offset. Creation runs init_, which sets app
 * before afterInject reads config and the dimension margins through it.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.util.interfaces.IToastUtils;

public class ToastUtils implements IToastUtils {
	private static ToastUtils instance_ = null;

	public enum ToastType {
		NORMAL, TOP, BOTTOM, CENTER,
		OTHER
	};

	/**
	 * Passed to Toast.setDuration as the default for toast and toastTop; toastTopDelay uses it
	 * instead when its duration is zero or negative.
	 */
	private static final int DURATION = 2000;

	private Toast toast;
	private int marginTop;
	private int marginBottom;
	Context context;
	private View view;
	private View imgWait;
	private TextView txtTips;
	MainApp app;
	IConfig config;

	private ToastUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ToastUtils getInstance_(Context context) {
		if (instance_ == null) {
			return newInstance_(context);
		}

		return instance_;
	}

	public synchronized static ToastUtils newInstance_(Context context) {
		if (instance_ == null) {
			instance_ = new ToastUtils(context.getApplicationContext());
			instance_.init_();
		}

		return instance_;
	}

	private void init_() {
		app = MainApp.getInstance();
		afterInject();
	}

	void afterInject() {
		init();
		marginTop = app.getPxFromDp(R.dimen.solrofen_toast_top_m);
		marginBottom = app.getPxFromDp(R.dimen.solrofen_toast_bottom_m);
	}

	private void init() {
		config = ConfigHandler.getInstance_(app);
	}

	public void toast(int txtId) {
		toast(context.getString(txtId));
	}

	public void toast(String msg) {
		toast(msg, ToastType.BOTTOM, marginBottom, DURATION, false);
	}

	public void toastTop(String msg, int margin) {
		toast(msg, ToastType.TOP, margin, DURATION, false);
	}

	public void toastTopDelay(String msg, int margin, int duration) {
		toast(msg, ToastType.TOP, margin, duration > 0 ? duration : DURATION,
				false);
	}

	public void toast(String msg, ToastType type, int margin, int duration,
			boolean isWait) {
		if (!Utils.isNull(msg)) {

			// The view is inflated once and kept, so later calls only swap the text on the same
			// TextView.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.solrofen_layout_toast_normal, null);
				txtTips = (TextView) view.findViewById(R.id.txt_tips);
				imgWait = view.findViewById(R.id.img_wait);
			}
			if (isWait) {
				imgWait.setVisibility(View.VISIBLE);
			}
			txtTips.setText(msg);

			if (toast == null) {
				// One Toast is kept and shown again each time with the updated view.
				toast = new Toast(context);
			}
			toast.setView(view);
			// The margin is the y offset from the gravity edge: down from the top for TOP, up from
			// the bottom for BOTTOM.
			toast.setGravity(getGravity(type), 0, margin);
			toast.setDuration(duration);
			toast.show();

		}
	}

	private int getGravity(ToastType type) {
		// NORMAL, CENTER and OTHER all fall to Gravity.CENTER.
		int gravity = Gravity.CENTER;
		switch (type) {
		case TOP:
			gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		case BOTTOM:
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		}
		return gravity;
	}

	@Override
	public void toastCostumeUp(String msg) {
		int marginLeft = app.getPxFromDp(R.dimen.solrofen_costume_call_tip_up_l);
		int marginTop = app.getPxFromDp(R.dimen.solrofen_costume_call_tip_up_t);
		toastCostume(msg, true, marginLeft, marginTop);
	}

	@Override
	public void toastCostumeWaiting(String msg) {
		int marginLeft = app
				.getPxFromDp(R.dimen.solrofen_costume_call_tip_wait_l);
		// Places the tip half-way down the area below the status bar plus a fixed dimension; a
		// 1920 px screen, a 60 px status bar and 20 px extra give 950 px from the top.
		int marginTop = (config.getScreenHeight()
				- config.getStatusBarHeight()) / 2
				+ app.getPxFromDp(R.dimen.solrofen_costume_call_tip_wait_m);
		toastCostume(msg, true, marginLeft, marginTop);
	}

	private void toastCostume(String msg, boolean isUp, int marginLeft,
			int marginTop) {
		if (!Utils.isNull(msg)) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.solrofen_layout_toast_costume, null);

			TextView txtTips = (TextView) view.findViewById(R.id.txt_tips);
			txtTips.setText(msg);
			txtTips.setBackgroundResource(isUp ? R.drawable.solrofen_ic_call_costume_tip_bg_up
					: R.drawable.solrofen_ic_call_costume_tip_bg_down);

			Toast toast = new Toast(context);

			toast.setView(view);
			toast.setGravity(Gravity.TOP | Gravity.LEFT, marginLeft, marginTop);
			toast.show();
		}
	}

}
