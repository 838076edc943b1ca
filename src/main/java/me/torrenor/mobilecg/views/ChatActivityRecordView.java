/*
 * Inflates the chat activity record layout once and shows an image from a URL in its CGImageView.
 * The three build overloads mirror the constructors and call onFinishInflate, because views made
 * in code don't get that call from an inflater. alreadyInflated_ keeps a later call from inflating
 * the layout again.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import me.torrenor.mobilecg.R;

public class ChatActivityRecordView extends RelativeLayout {

	CGImageView imageView;
	private boolean alreadyInflated_ = false;

	public ChatActivityRecordView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public ChatActivityRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public ChatActivityRecordView(Context context) {
		super(context);
		init_();
	}

	public static ChatActivityRecordView build(Context context) {
		ChatActivityRecordView instance = new ChatActivityRecordView(context);
		instance.onFinishInflate();
		return instance;
	}

	public static ChatActivityRecordView build(Context context, AttributeSet attrs) {
		ChatActivityRecordView instance = new ChatActivityRecordView(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static ChatActivityRecordView build(Context context, AttributeSet attrs, int defStyle) {
		ChatActivityRecordView instance = new ChatActivityRecordView(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.solrofen_view_chat_activity_record, this);
			onViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
	}

	public void onViewChanged(View hasViews) {
		imageView = (CGImageView) hasViews.findViewById(R.id.image_game);
	}

	/**
	 * Needs onFinishInflate to have run, as imageView stays null until onViewChanged binds it. The
	 * url is passed to CGImageView.load unchanged.
	 */
	public void loadUrl(String url) {
		imageView.load(url);
	}
}
