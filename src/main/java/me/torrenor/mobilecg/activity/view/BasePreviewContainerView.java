/*
 * Hosts a GLSurfaceView and its GLBaseRenderer inside this layout and hands them to a preview
 * manager that the subclass creates. The surface and renderer pair is shared through the
 * IPreviewActivity context. showSurfaceView reuses the pair the activity already holds, or creates
 * a new pair and stores it, then makes its manager the activity's current one and ends the
 * previous one. hideSurfaceView tears everything down only while this container's manager is still
 * the activity's current one. The static currentOpenGLView records the last manager shown by any
 * instance.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobilecg.activity.view.interfaces.IOpenGLView;
import me.torrenor.mobilecg.activity.view.interfaces.IPreviewActivity;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.util.Utils;

/**
 * 封装GLSurfaceView的创建、显示与移除
 */
public class BasePreviewContainerView<GLVIEWMANAGER extends IOpenGLView> extends BaseRelativeLayout {
    /**
     * Static, so one value is shared by every container instance; setCurrentOpenGLViewNull is the
     * only place here that clears it.
     */
    public static IOpenGLView currentOpenGLView;
    public IPreviewActivity previewActivity;
    public IEventSender eventSender;
    private GLSurfaceView glSurfaceView;
    private GLBaseRenderer glBaseRenderer;
    private GLVIEWMANAGER openGLViewManager;

    public BasePreviewContainerView(Context context) {
        super(context);
        initialize();
    }

    public BasePreviewContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BasePreviewContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // previewActivity stays null when the context is not an IPreviewActivity, and show and
        // hide both dereference it, so this view expects to be hosted by such an activity.
        if (getContext() instanceof IPreviewActivity) {
            previewActivity = (IPreviewActivity) getContext();
        }
        eventSender = EventSender.getInstance_();
    }

    /**
     * Order matters: the surface and renderer must exist, then the manager, before the manager is
     * recorded and passed to showOpenGLPreview.
     */
    public void showSurfaceView() {
        initSurfaceView();
        initOpenGlViewManager();
        currentOpenGLView = openGLViewManager;
        showOpenGLPreview(openGLViewManager, getSurfaceViewContainer());
        previewActivity.setOpenglRunning(true);
    }

    public void hideSurfaceView() {
        // Does nothing until showSurfaceView has run, because all three fields are set only on
        // that path.
        if (glSurfaceView != null && glBaseRenderer != null && openGLViewManager != null) {
            //确保前一个GLViewManager释放后，当前GLViewManager不会被释放。
            IOpenGLView prevRenderManager = previewActivity.getCurrentOpenGLView();
            // If another container has since shown its own manager, tearing down would pull the
            // shared surface out from under it, so this container leaves it alone; the comparison
            // is by reference.
            if (prevRenderManager != null && openGLViewManager != prevRenderManager) {
                return;
            }

            removeSurfaceView(openGLViewManager, glSurfaceView, glBaseRenderer);
            previewActivity.setOpenglRunning(false);
            previewActivity.setCurrentOpenGLView(null);
        }
    }

    private void initOpenGlViewManager() {
        // Created once per container; later shows reuse the same manager.
        if (null == openGLViewManager) {
            openGLViewManager = createOpenGlViewManager();
            if (null == openGLViewManager) {
                throw new RuntimeException("createOpenGlViewManager() must return non null!");
            }
        }
    }

    public GLVIEWMANAGER getOpenGLViewManager() {

        return openGLViewManager;
    }

    /**
     * Subclasses must override this, because the default null makes initOpenGlViewManager throw.
     */
    protected GLVIEWMANAGER createOpenGlViewManager() {
        return null;
    }

    protected ViewGroup getSurfaceViewContainer() {
        return this;
    }

    private void initSurfaceView() {
        // Tries the activity's shared pair first, so several containers in one activity draw on
        // one surface; a new opaque pair is created and registered back only when the activity has
        // none.
        if (this.glSurfaceView == null || this.glBaseRenderer == null) {

            this.glSurfaceView = previewActivity.getGlSurfaceView();
            this.glBaseRenderer = previewActivity.getGlBaseRenderer();
            if (this.glSurfaceView == null || this.glBaseRenderer == null) {
                this.createGLSurfaceView(false);
                previewActivity.setGlSurfaceView(this.glSurfaceView);
                previewActivity.setGlBaseRenderer(this.glBaseRenderer);
            }
        }
    }

    private void createGLSurfaceView(boolean needTransparent) {
        Utils.debugFormat("createGLSurfaceView - %s", this);
        GLSurfaceView glSurfaceView = new GLSurfaceView(this.getContext());
        if (needTransparent) {
            glSurfaceView.setZOrderOnTop(true);
            glSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
        this.glSurfaceView = glSurfaceView;
        this.glBaseRenderer = new GLBaseRenderer(this.glSurfaceView,
                new GLBaseRenderer.StateListener() {
                    @Override
                    public void onDestroyed() {
                    }

                    @Override
                    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    }

                    @Override
                    public void onSurfaceChanged(GL10 gl, int width, int height) {
                    }

                    @Override
                    public void onDrawFrame(GL10 gl) {

                    }
                }, false);
    }

    /**
     * 在viewGroup中显示预览
     *
     * @param openGLViewManager 预览渲染接口
     * @param viewGroup         显示预览的view
     */
    protected void showOpenGLPreview(IOpenGLView openGLViewManager, ViewGroup viewGroup) {
        Utils.debugFormat("CallService showOpenGL %s，%s", openGLViewManager, viewGroup);
        IOpenGLView prevOpenGLViewManager = previewActivity.getCurrentOpenGLView();
        previewActivity.setCurrentOpenGLView(openGLViewManager);
        // Detaches the shared surface from its old parent, clears the renderer and ends the
        // previous manager before the new manager re-adds the surface. When there is no previous
        // manager, only the detach and the clear run.
        removeSurfaceView(prevOpenGLViewManager, glSurfaceView, glBaseRenderer);
        openGLViewManager.showPreview(viewGroup, glBaseRenderer, glSurfaceView);
    }

    /**
     * 从父容器移除glSurfaceView，清理渲染器并结束给定的预览渲染
     */
    private void removeSurfaceView(IOpenGLView openGLViewManager, GLSurfaceView glSurfaceView, GLBaseRenderer glRenderer) {
        ViewParent parent = glSurfaceView.getParent();
        // The instanceof test already rules out a null parent.
        if (null != parent && parent instanceof ViewGroup) {
            ((ViewGroup) glSurfaceView.getParent()).removeView(glSurfaceView);
        }
        glRenderer.clear(false);
        if (openGLViewManager != null) {
            openGLViewManager.end();
        }
        // Drops listeners a previous manager may have attached, so they do not fire for the next
        // one.
        glSurfaceView.setOnClickListener(null);
        glSurfaceView.setOnTouchListener(null);
    }

    public static void setCurrentOpenGLViewNull() {
        Utils.debug("currentOpenGLView null");
        currentOpenGLView = null;
    }
}
