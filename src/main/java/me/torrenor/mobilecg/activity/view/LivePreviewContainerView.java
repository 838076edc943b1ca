/*
 * Shows the one-to-one call's LivePreview on the activity's GL surface, using the base container
 * typed to ILivePreview. createOpenGlViewManager supplies the LivePreview. showSurfaceView shows
 * it, then binds the surface's input listeners and registers for lifecycle callbacks, and
 * hideSurfaceView unregisters them again. Call-state methods forward to the preview only when one
 * exists, and some then ask the surface for a new frame.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import me.torrenor.mobilecg.activity.view.interfaces.ILivePreview;
import me.torrenor.mobilecg.activity.view.interfaces.ILivePreviewContainerView;

/**
 * Container of the one-to-one call's LivePreview: shows it on the activity's shared GL surface,
 * hands the surface's touches, clicks and long clicks to it, and passes the activity's resume and
 * pause on while the surface is shown.
 */
public class LivePreviewContainerView extends BasePreviewContainerView<ILivePreview> implements ILivePreviewContainerView {

    /**
     * Set true on the first onFinishInflate; nothing else is done under it.
     */
    private boolean alreadyInflated_ = false;

    public LivePreviewContainerView(Context context) {
        super(context);
    }

    public LivePreviewContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePreviewContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Views made in code are not inflated by a LayoutInflater, so the builders call
     * onFinishInflate themselves to run the same setup.
     */
    public static LivePreviewContainerView build(Context context) {
        LivePreviewContainerView instance = new LivePreviewContainerView(context);
        instance.onFinishInflate();
        return instance;
    }

    public static LivePreviewContainerView build(Context context, AttributeSet attrs) {
        LivePreviewContainerView instance = new LivePreviewContainerView(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // No layout of its own: the GL surface is added by the preview when it is shown.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
        }
        super.onFinishInflate();
    }

    @Override
    protected ILivePreview createOpenGlViewManager() {
        // The instanceof LivePreview checks below depend on this preview type.
        return LivePreview.getInstance_(getContext());
    }

    @Override
    public void showSurfaceView() {
        // Order matters: the preview is shown first, then the listeners are bound onto the
        // surface, then resume and pause start being passed on.
        super.showSurfaceView();
        bindSurfaceListeners();
        registerLifeCycle();
    }

    @Override
    public void hideSurfaceView() {
        super.hideSurfaceView();
        // After hiding, the activity's resume and pause are no longer passed to the preview.
        unregisterLifeCycle();
    }

    /**
     * Set after the preview is shown, since showing a preview clears the listeners the shared
     * surface had.
     */
    private void bindSurfaceListeners() {
        GLSurfaceView surfaceView = previewActivity.getGlSurfaceView();
        ILivePreview preview = getOpenGLViewManager();
        // With no surface, or a preview that is not a LivePreview, no listeners are bound.
        if (surfaceView != null && preview instanceof LivePreview) {
            final LivePreview livePreview = (LivePreview) preview;
            surfaceView.setOnTouchListener(livePreview);
            surfaceView.setOnLongClickListener(livePreview);
            surfaceView.setOnClickListener(view -> livePreview.onClick(view));
        }
    }

    /**
     * The call is connected: the peer's video goes big and the own one into the small window.
     */
    public void switchToLive() {
        ILivePreview preview = getOpenGLViewManager();
        if (preview != null) {
            preview.switchToLive();
            // Asks the surface for a frame so the swapped layout is drawn at once.
            requestRender();
        }
    }

    public void switch2Voice() {
        ILivePreview preview = getOpenGLViewManager();
        if (preview != null) {
            preview.switch2Voice();
        }
    }

    public void handleMyCameraChanged() {
        ILivePreview preview = getOpenGLViewManager();
        if (preview != null) {
            preview.handleMyCameraChanged();
        }
    }

    /**
     * Rebuilds the video layout at the next drawn frame, which also applies the peer's camera and
     * pickup state and the connection state; the frames only exist once the surface has a size.
     */
    public void invalidatePreview() {
        ILivePreview preview = getOpenGLViewManager();
        if (preview instanceof LivePreview) {
            ((LivePreview) preview).invalidate();
            requestRender();
        }
    }

    private void requestRender() {
        // A missing activity or surface means no frame is requested.
        GLSurfaceView surfaceView = previewActivity == null ? null : previewActivity.getGlSurfaceView();
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    @Override
    public void handleLiveChatViewTranslationY(int y) {
        // Moves the whole container by y pixels along with the chat view.
        setTranslationY(y);
    }

    @Override
    public void onResume() {
        // Does nothing until a preview has been created; onPause below follows the same rule.
        ILivePreview preview = getOpenGLViewManager();
        if (preview != null) {
            preview.onResume();
        }
    }

    @Override
    public void onPause() {
        ILivePreview preview = getOpenGLViewManager();
        if (preview != null) {
            preview.onPause();
        }
    }
}
