/*
 * Base activity for previews that holds the OpenGL surface view, its renderer and the current
 * OpenGL view. Callers fill these in through the setters and read them back through the getters.
 * On destroy it drops all three references and also clears the current view held by
 * BasePreviewContainerView.
 */
package me.torrenor.mobilecg.activity;

import android.opengl.GLSurfaceView;
import android.os.Bundle;

import me.torrenor.mobilecg.activity.view.BasePreviewContainerView;
import me.torrenor.mobilecg.activity.view.interfaces.IOpenGLView;
import me.torrenor.mobilecg.activity.view.interfaces.IPreviewActivity;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;

/**
 * Class is purposed Preview Class
 */
public class PreviewActivity extends BaseActivity implements IPreviewActivity {

    protected GLSurfaceView glSurfaceView;
    protected GLBaseRenderer glBaseRenderer;
    protected IOpenGLView currentOpenGLView;
    /**
     * Starts true; within this class only setOpenglRunning changes it.
     */
    protected boolean openglRunning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setOpenglRunning(boolean isRunning) {
        this.openglRunning = isRunning;
    }

    public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    public GLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    public void setGlBaseRenderer(GLBaseRenderer glBaseRenderer) {
        this.glBaseRenderer = glBaseRenderer;
    }

    public GLBaseRenderer getGlBaseRenderer() {
        return this.glBaseRenderer;
    }

    public void setCurrentOpenGLView(IOpenGLView currentOpenGLView) {
        this.currentOpenGLView = currentOpenGLView;
    }

    public IOpenGLView getCurrentOpenGLView() {
        return this.currentOpenGLView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are dropped after super.onDestroy so the finished activity stops pointing at
        // GL objects; the container view's current view is cleared through its static method as
        // well.
        this.glSurfaceView = null;
        this.glBaseRenderer = null;
        this.currentOpenGLView = null;
        BasePreviewContainerView.setCurrentOpenGLViewNull();
    }
}
