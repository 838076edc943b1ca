/*
 * Activity-side accessors for the GLSurfaceView and renderer, an OpenGL running flag, and the
 * IOpenGLView currently shown.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

import android.opengl.GLSurfaceView;

import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;

public interface IPreviewActivity {
	public GLSurfaceView getGlSurfaceView();

	public void setGlSurfaceView(GLSurfaceView v);

	public GLBaseRenderer getGlBaseRenderer();

	public void setGlBaseRenderer(GLBaseRenderer v);

	public void setOpenglRunning(boolean running);

	public void setCurrentOpenGLView(IOpenGLView v);

	public IOpenGLView getCurrentOpenGLView();
}
