/*
 * Common contract for views drawn with OpenGL: resume, pause, attach a renderer and GLSurfaceView
 * to a parent, end, and repaint once.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;

public interface IOpenGLView {

	public void onResume();

	public void onPause();

	public void showPreview(ViewGroup parent, GLBaseRenderer renderer,
			GLSurfaceView surfaceView);

	public void end();
	
	/**
	 * 执行 一次 super 中的  opengl render
	 */
	public void repaint();
}
