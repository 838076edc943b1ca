/*
 * A divider row with a text label: it inflates the contact spliter layout once, binds the label
 * and lets callers set its text. The build overloads call onFinishInflate for views made in code.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.R;

public class ContactSpliter extends RelativeLayout {
	
	TextView txtLable;
	/**
	 * Prevents a second inflation when both build and the framework call onFinishInflate.
	 */
	private boolean alreadyInflated_ = false;

	public ContactSpliter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init_();
	}

	public ContactSpliter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public ContactSpliter(Context context) {
		super(context);
		init_();
	}

	public static ContactSpliter build(Context context) {
		ContactSpliter instance = new ContactSpliter(context);
		instance.onFinishInflate();
		return instance;
	}

	public static ContactSpliter build(Context context, AttributeSet attrs) {
		ContactSpliter instance = new ContactSpliter(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static ContactSpliter build(Context context, AttributeSet attrs, int defStyleAttr) {
		ContactSpliter instance = new ContactSpliter(context, attrs, defStyleAttr);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.solrofen_view_contact_spliter, this);
			onViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
	}

	public void onViewChanged(View hasViews) {
		txtLable = (TextView) hasViews.findViewById(R.id.txt_label);
	}

	/**
	 * Needs onFinishInflate to have run, as txtLable stays null until onViewChanged binds it.
	 */
	public void bind(String text){
		txtLable.setText(text);
	}
	
}
