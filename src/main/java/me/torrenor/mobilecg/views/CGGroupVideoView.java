/*
 * Hosts a GL surface for group video and hands it, with a renderer, to the shared
 * CGGroupVideoPreview. The surface and renderer are created once in onFinishInflate. Attaching to
 * a window starts the preview and a render loop that reschedules itself. Detaching cancels that
 * loop by its tag and ends the preview.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import me.torrenor.mobilecg.activity.view.CGGroupVideoPreview;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.sdk.CGGroupMemberBounds;
import me.torrenor.mobilecg.util.BackgroundExecutor;

public class CGGroupVideoView extends RelativeLayout {

	CGGroupVideoPreview preview;
	private GLSurfaceView glSurfaceView;
	private GLBaseRenderer renderer;
	private boolean alreadyInflated_ = false;

	public CGGroupVideoView(Context context) {
		super(context);
		init();
	}

	public CGGroupVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CGGroupVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {
		preview = CGGroupVideoPreview.getInstance(getContext());
	}

	public static CGGroupVideoView build(Context context) {
		CGGroupVideoView instance = new CGGroupVideoView(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			onViewChanged();
		}
		super.onFinishInflate();
	}

	public void onViewChanged() {
		glSurfaceView = new GLSurfaceView(getContext());
		renderer = new GLBaseRenderer(glSurfaceView, null, false);
	}

	/**
	 * Remembers a bringTop request so that setVisibility(VISIBLE) can restore the overlay ordering
	 * that hiding cleared.
	 */
	boolean top = false;

	public void bringTop() {
		glSurfaceView.setZOrderMediaOverlay(true);
		top = true;
	}

	public void cancelTop() {
		glSurfaceView.setZOrderMediaOverlay(false);
		top = false;
	}

	boolean attachedToWindow = false;

	/**
	 * Requests a frame and, while attached, schedules itself again with delay 60L under the tag
	 * "view" + getId(). Clearing attachedToWindow stops further rescheduling.
	 */
	private void refreshSurfaceView() {
		if (glSurfaceView != null) {
			glSurfaceView.requestRender();
			if (attachedToWindow) {
				BackgroundExecutor.execute(() -> {
					refreshSurfaceView();
				}, "view" + getId(), 60L, "",
						BackgroundExecutor.ThreadType.CALCULATION);
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility != VISIBLE) {
			// 待取消置顶
			glSurfaceView.setZOrderMediaOverlay(false);
		} else {
			if (top)
				glSurfaceView.setZOrderMediaOverlay(true);
		}
		glSurfaceView.setVisibility(visibility);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachedToWindow = true;
		refreshSurfaceView();
		preview.showPreview(this, renderer, glSurfaceView);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The tag must match the one refreshSurfaceView uses, so that pending refreshes for this
		// view are cancelled.
		BackgroundExecutor.cancelAll("view" + getId(), true);
		attachedToWindow = false;
		preview.end();
	}

	public void setGroupMemberBounds(CGGroupMemberBounds groupMemberBounds) {
		preview.setGroupMemberBounds(groupMemberBounds);
	}

}
