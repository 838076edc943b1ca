/*
 * Builds a vertical web screen. At the top sits a title bar, hidden at first, with a back button,
 * a single-line centred title and a close button. Below it is a frame that stacks a WebView, a 2dp
 * progress strip and an error panel. Back, close and retry events pass through small listener
 * classes that read webClickListener when the event fires, so the listener can be set or replaced
 * at any time after construction. Callers drive the visible state through setters: setProgressBar
 * for load progress, setErrorLayoutVisible to swap the page for the error panel, and the title
 * setters for the bar.
 */
package com.evmeto.gamesdk.view.h5;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmeto.gamesdk.util.DrawableRes;
import com.evmeto.gamesdk.util.SdkUtils;
import com.evmeto.gamesdk.view.ViewHelper;

public class WebLayout extends LinearLayout{
	
	private WebView webView;
	
	private LinearLayout titleBar;
	
	private Button backButton;
	
	private TextView titleView;
	
	private Button closeButton;

	private ErrorLayout errorLayout;
	
	/**
	 * Package-private so that HideProgressRunnable can hide it after the delay posted in
	 * setProgressBar.
	 */
	ProgressBar progressBar;

	/**
	 * Read at event time by BackClickListener, CloseClickListener and ErrorClickHandler, and while
	 * it is null those events are ignored.
	 */
	WebClickListener webClickListener;

	public WebLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		
		titleBar = ViewHelper.createLinearLayout(getContext(), HORIZONTAL);
		titleBar.setVisibility(View.GONE);
		ViewHelper.setBackground(titleBar, "#ff7700", 10, 0);
		ViewHelper.addView(this, titleBar, -1, 44);
		
		backButton = new Button(getContext());
		// INVISIBLE rather than GONE keeps the button's slot in the bar, so the title keeps its
		// place whether or not back is shown.
		backButton.setVisibility(View.INVISIBLE);
		ViewHelper.setStateDrawables(backButton, DrawableRes.backNormal, DrawableRes.backPressed);
		ViewHelper.addLinearChild(titleBar, backButton, 32, 32, Gravity.CENTER_VERTICAL, 0);
		
		titleView = ViewHelper.createTextView(getContext(), "", 18, ViewHelper.textColor);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER);
		ViewHelper.addLinearChild(titleBar, titleView, 0, -2, Gravity.CENTER_VERTICAL, 1);
		
		closeButton = new Button(getContext());
		ViewHelper.setStateDrawables(closeButton, DrawableRes.closeNormal, DrawableRes.closePressed);
		ViewHelper.addLinearChild(titleBar, closeButton, 32, 32, Gravity.CENTER_VERTICAL, 0);
		
		// FrameLayout draws later children on top, so the progress strip lies over the top edge of
		// the page and the error panel covers both.
		FrameLayout frameLayout = new FrameLayout(getContext());
		addView(frameLayout, -1, -1);
		
		webView = new WebView(getContext());
		frameLayout.addView(webView, -1, -1);

		progressBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleHorizontal);
		// ClipDrawable shows only the left part of the grey colour, sized by the level that the
		// ProgressBar sets from its progress, so loading appears as a grey strip growing rightward
		// over white.
		Drawable drawable = new ClipDrawable(new ColorDrawable(Color.parseColor("#999999")),
				Gravity.LEFT, ClipDrawable.HORIZONTAL);
		progressBar.setProgressDrawable(drawable);
		progressBar.setBackgroundColor(Color.parseColor("#ffffff"));
		progressBar.setVisibility(View.GONE);
		frameLayout.addView(progressBar, -1, (int) SdkUtils.dpToPx(2));

		errorLayout = new ErrorLayout(getContext());
		errorLayout.setVisibility(View.GONE);
		frameLayout.addView(errorLayout, -1, -1);
		
		backButton.setOnClickListener(new BackClickListener(this));
		closeButton.setOnClickListener(new CloseClickListener(this));
		errorLayout.setOnErrorClickListener(new ErrorClickHandler(this));
	}

	public WebView getWebView() {
		return webView;
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	public void setTitleViewVisible(boolean visible){
		titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setBackViewVisible(boolean visible){
		backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Page and error panel are kept mutually exclusive: true hides the WebView and shows the
	 * panel, and false does the reverse.
	 */
	public void setErrorLayoutVisible(boolean visible) {
		webView.setVisibility(visible ? View.GONE : View.VISIBLE);
		errorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * A value of 100 fills the bar and posts a hide 500 ms later, while any other value first
	 * reveals the bar if hidden. For example, 30 shows the strip at 30%, and 100 shows it full and
	 * then removes it half a second later.
	 */
	public void setProgressBar(int progress) {
		if (progress == 100) {
			progressBar.setProgress(progress);
			progressBar.postDelayed(new HideProgressRunnable(this), 500);
		} else {
			if (progressBar.getVisibility() == GONE)
				progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		}
	}

	public void setOnWebClickListener(WebClickListener webClickListener) {
		this.webClickListener = webClickListener;
	}


}
