/*
 * Shows one tip at a time from a list of active tips and hides itself when none remain. showTip,
 * hideTip and clear all lock on the view, so the list and the visibility change together; the
 * nested showTip call in hideTip is allowed because Java monitors are reentrant.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import me.torrenor.mobilecg.R;

public class CommonToastView extends RelativeLayout {

	TextView textTip;
	/**
	 * Active tips with the newest at index 0, each held at most once.
	 */
	private List<String> fixedTips = new Vector<String>();
	private boolean alreadyInflated_ = false;

	public CommonToastView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init_();
	}

	public CommonToastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public CommonToastView(Context context) {
		super(context);
		init_();
	}

	public static CommonToastView build(Context context) {
		CommonToastView instance = new CommonToastView(context);
		instance.onFinishInflate();
		return instance;
	}

	public static CommonToastView build(Context context, AttributeSet attrs) {
		CommonToastView instance = new CommonToastView(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static CommonToastView build(Context context, AttributeSet attrs, int defStyleAttr) {
		CommonToastView instance = new CommonToastView(context, attrs, defStyleAttr);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.solrofen_layout_toast_normal, this);
			onViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
	}

	public void onViewChanged(View hasViews) {
		textTip = (TextView) hasViews.findViewById(R.id.txt_tips);
	}

	public void showTip(String tip) {
		synchronized (this) {
			// A tip already in the list keeps its place: with [B, A], showTip(A) displays A but
			// the list stays [B, A].
			if (!fixedTips.contains(tip)) {
				fixedTips.add(0, tip);
			}
			textTip.setText(tip);
			this.setVisibility(VISIBLE);
			this.bringToFront();
		}
	}

	/**
	 * After removal, the tip at index 0 is shown again: with [C, B, A], hiding C shows B. Hiding a
	 * tip that isn't listed leaves the list as it was but still re-shows index 0.
	 */
	public void hideTip(String tip) {
		synchronized (this) {
			fixedTips.remove(tip);
			if (fixedTips.size() == 0) {
				this.setVisibility(GONE);
			} else {
				showTip(fixedTips.get(0));
			}
		}
	}

	public void clear() {
		synchronized (this) {
			fixedTips.clear();
			this.setVisibility(GONE);
		}
	}
}
