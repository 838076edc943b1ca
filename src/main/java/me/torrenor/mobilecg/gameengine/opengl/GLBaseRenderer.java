/*
 * Drives an OpenGL ES 2.0 GLSurfaceView. It owns an ordered list of GLBaseView children and a list
 * of GLAnimator objects. Each frame it clears, runs the animators, lets the StateListener draw,
 * draws the visible children in list order, and can read a pixel region back to a SnapListener.
 * The surface renders only on request, so onDrawFrame schedules the next frame itself, either at
 * once or after 60 ms depending on autoRenderer. Each list is guarded by its own monitor so other
 * threads can add or remove views while the GL thread draws. stop() only flags destruction; the
 * next frame tears down all children on the GL thread and reports onDestroyed.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.FuncList;
import me.torrenor.mobilecg.util.Utils;

public class GLBaseRenderer implements GLSurfaceView.Renderer {

	private final float[] mProjectionMatrix = new float[16];
	private final float[] mViewMatrix = new float[16];
	/**
	 * Projection times view, rebuilt on each surface change and read through getMMVPMatrix.
	 */
	private final float[] mMVPMatrix = new float[16];

	private final String TAG = GLBaseRenderer.class.getSimpleName();

	/**
	 * width and height hold the last surface size from onSurfaceChanged, used to flip snap
	 * coordinates.
	 */
	private int destroyStep = 0, width, height;
	private List<GLBaseView> children = new ArrayList<>();
	private List<GLAnimator> animators = new ArrayList<>();
	private GLSurfaceView glSurfaceView;
	private boolean destroyed = false;
	private boolean autoRenderer = true;
	/**
	 * Clear colour components in 0..1, set by setBackground.
	 */
	float red , green, blue ,alpha;
	private boolean needSnap = false;
	private Rect snapRect = null;
	/**
	 * Held by stop and for the whole of onDrawFrame, so the destroyed flag cannot change in the
	 * middle of a frame.
	 */
	private Object destroyLock = new Object();
	private SnapListener snapListener;
	private StateListener listener;
	/**
	 * GLSurfaceView needs the client version set before setRenderer, and setRenderMode only works
	 * after setRenderer, so this order must be kept.
	 */
	public GLBaseRenderer(GLSurfaceView surfaceView, StateListener listener, boolean autoRenderer) {
		this.glSurfaceView = surfaceView;
		this.autoRenderer = autoRenderer;

		// Create an OpenGL ES 2.0 context
		surfaceView.setEGLContextClientVersion(2);
		// Set the Renderer for drawing on the GLSurfaceView
		surfaceView.setRenderer(this);
		// Render the view only when there is a change in the drawing data
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		this.listener = listener;
	}

	public void stop() {
		Utils.debug("BaseRenderer stop");
		synchronized (destroyLock) {
			autoRenderer = false;
			destroyed = true;
			// Asks for one more frame so that teardown happens inside onDrawFrame on the GL
			// thread.
			glSurfaceView.requestRender();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		listener.onSurfaceCreated(unused, config);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		Utils.debug("GameEngine surfaceChanged");
		this.width = width;
		this.height = height;
		GLES20.glViewport(0, 0, width, height);
		final float ratio = (float)width/height;
		// With near 3 and the eye 3.00001 from the origin, the z=0 plane spans about ±ratio by ±1,
		// matching the coordinates GLBaseFrame computes; looking along +z from negative z mirrors
		// x, so larger x appears further left.
		Matrix.frustumM(mProjectionMatrix, 0, -ratio, ratio, -1, 1, 3, 7);
		Matrix.setLookAtM(mViewMatrix, 0, 0, 0, -3.00001f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
		listener.onSurfaceChanged(unused, width, height);
	}

	public void addView(GLBaseView baseView) {
		synchronized (children) {
			// Duplicates are ignored; contains is linear, so adding n views costs O(n^2).
			if(!children.contains(baseView)) {
				children.add(baseView);
			}
		}
	}
	public void addViews(GLBaseView[] baseViews) {
		synchronized (children) {
			for (GLBaseView baseView : baseViews) {
				if (!children.contains(baseView)) {
					children.add(baseView);
				}
			}
		}
	}
	public void addViews(List<GLBaseView> baseViews) {
		synchronized (children) {
			for (GLBaseView baseView : baseViews) {
				if (!children.contains(baseView)) {
					children.add(baseView);
				}
			}
		}
	}
	public void removeView(GLBaseView baseView) {
		// Destroy is queued for the GL thread while the view leaves the list at once, so it is not
		// drawn again even before its destroy runs.
		glSurfaceView.queueEvent(baseView::destroy);
		synchronized (children) {
			children.remove(baseView);
		}
	}

	public void bringViewToTop(GLBaseView baseView) {
		synchronized (children) {
			if(children.contains(baseView)) {
				// Moving it to the end makes it draw last, on top of the others.
				children.remove(baseView);
				children.add(baseView);
			}
		}
	}
	public void bringViewTobottom(GLBaseView baseView) {
		synchronized (children) {
			if(children.contains(baseView) && children.size() > 0 && children.get(0) != baseView) {
				Log.d(TAG, "bringViewTobottom ");
				children.remove(baseView);
				// Index 0 draws first, underneath everything else.
				children.add(0, baseView);
			}
		}
	}

	/**
	 * Static, so all renderer instances share the start of the FPS window, while count belongs to
	 * each instance.
	 */
	static long lastSta = System.currentTimeMillis();
	long lastGC = System.currentTimeMillis();
	int count = 0;
	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (destroyLock) {
			if(Utils.BUILD_CONFIG_DEBUG_MODE) {
				++count;
				long s = System.currentTimeMillis() - lastSta;
				if(s > 5000) {
					// Example: 300 frames over 5000 ms logs 300*1000/5000 = 60.
					Utils.debugFormat("OpenGLFPS:%d,%s,%d", count * 1000 / s, Thread.currentThread().toString(), children.size());
					count = 0;
					lastSta = System.currentTimeMillis();
				}
			}
			// Runs about every ten seconds on the GL thread, whether or not the renderer is
			// destroyed.
			if(System.currentTimeMillis() - lastGC > 1000*10) {
				GLBaseView.destroyTextures();
				lastGC = System.currentTimeMillis();
			}

			if(!destroyed) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				// Because clear runs first, the colour set here is used by the next frame's
				// glClear.
				GLES20.glClearColor(red, green, blue, alpha);
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				// Animators run before any drawing so their updates show in this frame; the
				// listener draws next and the children after it, so children appear over the
				// listener's output.
				runAnimators();
				listener.onDrawFrame(gl);
				synchronized (children) {
					for (int i = 0; i < children.size(); i++) {
						GLBaseView child = children.get(i);
						if (child != null && child.isVisible()) {
							child.draw();
						}
					}
				}

				// Runs after the children so the capture contains them.
				checkSnap();

				GLES20.glDisable(GLES20.GL_BLEND);
				GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			}

			// Once destroyed, no further frame is requested here.
			if(destroyed) {
				destroy();
			}
			else if(autoRenderer) {
				glSurfaceView.requestRender();
			} else { // not auto: request the next frame after a delay
				BackgroundExecutor.execute(() -> glSurfaceView.requestRender(), 60L, BackgroundExecutor.ThreadType.CALCULATION);
			}
		}
	}

	private Buffer snapBuffer;
	private void checkSnap() {
		if(needSnap && snapListener != null) {
			long start = System.currentTimeMillis();
			// Needs snapRect to be set whenever needSnap and a listener are. Example: a 200x100
			// rect needs 20000 shorts, and a later 100x100 rect reuses that buffer.
			if(snapBuffer == null || snapBuffer.capacity() < snapRect.width() * snapRect.height()) {
				// Allocated at the snap's size, and again whenever a later snapRect needs more room.
				// GL_UNSIGNED_SHORT_4_4_4_4 packs one pixel into a short, giving one element per
				// pixel.
				snapBuffer = ShortBuffer.allocate(snapRect.width() * snapRect.height());
			}
			// On a 1920-high surface, a rect with top 100 and height 200 is read from GL row 1620,
			// its bottom edge.
			snapBuffer.position(0);
			// GL reads from the bottom-left corner, so flip the rect's top edge
			GLES20.glReadPixels(snapRect.left, height - snapRect.height() - snapRect.top,
					snapRect.width(), snapRect.height(),
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_SHORT_4_4_4_4, snapBuffer);
			// The same buffer object is passed each time and overwritten by the next snap;
			// needSnap stays set, so a capture happens every frame until setNeedSnap(false).
			snapListener.onSnapTake(snapBuffer);
			Utils.debugFormat("SnapUser %d", (System.currentTimeMillis() - start));
		}
	}

	public void setNeedSnap(boolean needSnap) {
		this.needSnap = needSnap;
	}

	public void setSnapRect(Rect snapRect) {
		this.snapRect = snapRect;
	}

	public void setSnapListener(SnapListener snapListener) {
		this.snapListener = snapListener;
	}

	/**
	 * Runs on the GL thread from onDrawFrame: it destroys every child before clearing both lists,
	 * then tells the listener.
	 */
	private void destroy() {
		Utils.debug("BaseRenderer destroy");
		synchronized (children) {
			for (GLBaseView baseView : children) {
				baseView.destroy();
			}
			children.clear();
			animators.clear();
		}
		destroyed = true;
		listener.onDestroyed();
	}

	public void setAlpha(float alpha) {
		synchronized (children) {
			for(GLBaseView baseView : children) {
				baseView.setAlpha(alpha);
			}
		}
	}
	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Takes effect at the end of the next drawn frame, when the following render is scheduled.
	 */
	public void setAutoRenderer(boolean autoRenderer) {
		this.autoRenderer = autoRenderer;
	}

	public float[] getMMVPMatrix(@NonNull float[] out) {
		return MyGLUtils.copyFloats(out, mMVPMatrix);
	}

	public void removeViews(GLBaseView[] vp) {
		if(vp != null) {
			for(GLBaseView v : vp) {
				removeView(v);
			}
		}
	}
	public void removeViews(List<GLBaseView> vp) {
		for(GLBaseView v : vp) {
			removeView(v);
		}
	}

	public void addAnimator(GLAnimator animator) {
		synchronized (animators) {
			animators.add(animator);
		}
	}
	public void removeAnimator(GLAnimator animator) {
		synchronized (animators) {
			animators.remove(animator);
		}
	}
	/**
	 * Finished animators get onEnd and are dropped; each of the rest gets one updateAnimator call
	 * per frame.
	 */
	private void runAnimators() {
		synchronized (animators) {
			Iterator<GLAnimator> iterator = animators.iterator();
			while(iterator.hasNext()) {
				GLAnimator glAnimator = iterator.next();
				if(glAnimator.isOver()) {
					glAnimator.onEnd();
					iterator.remove();
				} else {
					glAnimator.updateAnimator();
				}
			}
		}
	}

	/**
	 * With extra false, views are only detached and never destroyed here; with true, each destroy
	 * is queued on the GL thread.
	 */
	public void clear(boolean extra) {
		synchronized (children) {
			if(extra) {
				FuncList.from(children).iterate((baseView) -> {
					glSurfaceView.queueEvent(baseView::destroy);
				});
			}
			children.clear();
		}
		synchronized (animators) {
			animators.clear();
		}
	}

	public GLSurfaceView getGlSurfaceView() {
		return glSurfaceView;
	}

	public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
		this.glSurfaceView = glSurfaceView;
	}

	public StateListener getListener() {
		return listener;
	}

	public void setListener(StateListener listener) {
		this.listener = listener;
	}

	/**
	 * Unpacks ARGB: 0x80FF0000 gives alpha 128/255 ≈ 0.502, red 1, green 0, blue 0.
	 */
	public void setBackground(int color) {
		blue = (float)((color) & 0xff)*1.0f / 255.0f;
		green = (float)((color >> 8) & 0xff) *1.0f / 255.0f;
		red = (float)((color >> 16) & 0xff) * 1.0f / 255.0f;
		alpha = (float)((color >> 24) & 0xff) * 1.0f / 255.0f;
	}

	/**
	 * Extends Renderer so this class can forward surface creation, surface change and each frame's
	 * drawing to it; onDestroyed follows teardown.
	 */
	public interface StateListener extends GLSurfaceView.Renderer {
		public void onDestroyed();
	}
	/**
	 * Receives one 4_4_4_4 short per pixel, with rows starting at the rect's bottom as
	 * glReadPixels returns them.
	 */
	public interface SnapListener {
		public void onSnapTake(Buffer buffer);
	}
}
