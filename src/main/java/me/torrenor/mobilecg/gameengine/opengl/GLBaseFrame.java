/*
 * Groups a fixed set of GLBaseView objects, built by a subclass, and keeps their placement in step
 * with a frame-level border rectangle and base point given in surface pixels. create() must run
 * before anything that touches views: it builds the views through the subclass hooks, creates each
 * one, and sets every view's matrix from its own base point and angle. Pixel positions become GL
 * coordinates through calculateBorderRectF and calculateBasePointF, which read the live size of
 * the renderer's GLSurfaceView. Setters for border, base point, angle, scale, alpha and
 * orientation pass the value on to each view.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import me.torrenor.mobilecg.util.FuncList;

/**
 * 使用GLBaseFrame管理多个GLBaseView来实现一些固定的动画或者组合
 * 所有的动画、逻辑都应当在当前类里实现。
 * 内部的一般最小粒度是GLBaseView，可能需要组合的也有可能整个作为GLBaseFrame
 */
public abstract class GLBaseFrame<T extends GLBaseView> {
	/**
	 * Border in surface pixels; setBorderRect(int, int, int, int) changes this object in place, so
	 * a caller still holding the rect passed in sees the change.
	 */
	protected Rect borderRect;
	protected T[] views;
	protected int surfaceWidth, surfaceHeight;
	protected boolean active  = true;//standby the animation or not
	protected GLBaseAnimation animation;
	/**
	 * Anchor in surface pixels, the centre of the border rect unless a point is given;
	 * setBasePoint(int, int) changes it in place.
	 */
	protected Point basePoint;
	/**
	 * Pixel offsets added only by calculateBorderRectF; setting them recomputes nothing until the
	 * border is set again or resetAllViewsBorderRectF runs.
	 */
	private int transX,  transY;
	float frameAlpha = 1.f;
	private GLBaseRenderer baseRenderer;

	/**
	 * Called first in the constructor, before any field here is assigned and before a subclass's
	 * own field initializers have run, so overrides cannot rely on either.
	 */
	public void beforeConstructor() {}
	public GLBaseFrame(int surfaceWidth, int surfaceHeight, Rect rect, GLBaseRenderer baseRenderer) {
		this(surfaceWidth, surfaceHeight, rect, new Point(rect.centerX(), rect.centerY()), baseRenderer);
	}
	public GLBaseFrame(int surfaceWidth, int surfaceHeight, Rect rect, Point basePoint, GLBaseRenderer baseRenderer) {
		beforeConstructor();
		this.borderRect = rect;
		this.surfaceHeight = surfaceHeight;
		this.surfaceWidth = surfaceWidth;
		this.basePoint = basePoint;
		this.baseRenderer = baseRenderer;
	}

	public void beforeCreateView() {
	}
	public final void create() {
		beforeCreateView();
		views = createViews();
		for (T v : views) {
			// A view whose create throws stays in the array and still gets a matrix below; the
			// exception is dropped.
			try { v.create(); } catch (Exception ignore) {}
		}
		resetAllPosition();
		afterCreateView();
	}

	public void afterCreateView() {
	}

	public abstract T[] createViews();
	public abstract void update();
	public float[] getMatrix(int position) {
		// Uses each view's own basePointF and angle, not the frame's basePoint.
		return views[position].calculateMatrix(views[position].basePointF, views[position].angle);
	}

	public RectF getBorderRectF() {
		return getBorderRectF(borderRect);
	}
	public RectF getBorderRectF(Rect borderRect) {
		RectF rectF = new RectF();
		calculateBorderRectF(borderRect, rectF);
		return rectF;
	}

	/**
	 * Maps pixels to GL x = (1 - 2*px/width)*ratio and y = 1 - 2*py/height, so x is mirrored: on a
	 * 1080x1920 surface pixel x 0 gives +0.5625 and 1080 gives -0.5625. That is why left is taken
	 * from rect.right, keeping rectF.left below rectF.right, while top comes out above bottom
	 * because GL's y grows upward.
	 */
	public void calculateBorderRectF(@NonNull Rect rect, @NonNull RectF rectF) {
		// Uses the GLSurfaceView's current size, not the surfaceWidth and surfaceHeight fields; a
		// zero height makes ratio infinite or NaN.
		int width = baseRenderer.getGlSurfaceView().getWidth();
		int height = baseRenderer.getGlSurfaceView().getHeight();
		float ratio = (float)width / (float)height;

		rectF.left = (1.0f - ((float)(rect.right + transX) * 2 / width * 1.0f)) * ratio;
		rectF.top = 1.0f - ((float)(rect.top + transY) * 2 / height * 1.0f);
		rectF.right = (1.0f - ((float)(rect.left + transX) * 2 / width * 1.0f)) * ratio;
		rectF.bottom = 1.0f - ((float)(rect.bottom + transY) * 2 / height* 1.0f);
	}

	/**
	 * 算法描述：
	 1、先把两个坐标都变成 1-x的模式。x轴ys*ratio,y轴ys*1;
	 */
	public PointF getBasePointF(Point basePoint) {
		PointF basePointF = new PointF();
		calculateBasePointF(basePoint, basePointF);
		return basePointF;
	}

	/**
	 * Same mapping as calculateBorderRectF but without transX and transY: on 1080x1920, pixel
	 * (540, 960) gives (0, 0) and (0, 0) gives (0.5625, 1).
	 */
	public void calculateBasePointF(@NonNull  Point basePoint, @NonNull  PointF basePointF) {
		int width = baseRenderer.getGlSurfaceView().getWidth();
		int height = baseRenderer.getGlSurfaceView().getHeight();
		float ratio = (float)width / (float)height;
		basePointF.set((1.0f - (float)basePoint.x * 2 / width* 1.0f) * ratio,
				 (1.0f - (float)basePoint.y * 2 / height* 1.0f));
	}

	public PointF getBasePointF() {
		return getBasePointF(basePoint);
	}

	public void resetPosition(int i) {
		// Out-of-range indexes are ignored rather than thrown.
		if(i < 0 || i >= views.length) {
			return;
		}
		views[i].setMatrix(getMatrix(i));
	}

	public void resetAllPosition() {
		for(int i = 0; i < views.length; i++) {
			views[i].setMatrix(getMatrix(i));
		}
	}

	public void setBorderRect(Rect borderRect) {
		this.borderRect = borderRect;
		resetAllViewsBorderRectF();
	}

	public void setBorderRect(int left, int top, int right, int bottom) {
		borderRect.set(left, top, right, bottom);
		resetAllViewsBorderRectF();
	}

	/**
	 * Every view gets the same frame border, written into the RectF its getBorderRectF returns,
	 * and then repositions itself.
	 */
	public void resetAllViewsBorderRectF() {
		for(T baseView: views)  {
			calculateBorderRectF(borderRect, baseView.getBorderRectF());
			baseView.resetPosition();
		}
	}

	public void addToRenderer(GLBaseRenderer glBaseRenderer) {
		// A null renderer is ignored here, unlike in removeFromRenderer; views must already exist,
		// so call this after create.
		if(glBaseRenderer != null) {
			glBaseRenderer.addViews(views);
		}
	}

	public void removeFromRenderer(GLBaseRenderer glBaseRenderer) {
		glBaseRenderer.removeViews(views);
	}

	public void setAlpha(float alpha) {
		FuncList.from(views).iterate((baseView) -> {
			baseView.setAlpha(alpha);
		});
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Rect getBorderRect() {
		return borderRect;
	}

	public Point getBasePoint() {
		return basePoint;
	}

	public int getSurfaceWidth() {
		return surfaceWidth;
	}

	public void setSurfaceWidth(int surfaceWidth) {
		this.surfaceWidth = surfaceWidth;
	}

	public int getSurfaceHeight() {
		return surfaceHeight;
	}

	public void setSurfaceHeight(int surfaceHeight) {
		this.surfaceHeight = surfaceHeight;
	}

	public GLBaseView[] getView() {
		return views;
	}

	public GLBaseAnimation getAnimation() {
		return animation;
	}

	public void setAnimation(GLBaseAnimation animation) {
		this.animation = animation;
	}

	public void setBasePoint(Point basePoint) {
		this.basePoint = basePoint;
		resetAllViewsBasePointF();
	}
	public void setBasePoint(int x, int y) {
		basePoint.set(x, y);
		resetAllViewsBasePointF();
	}
	/**
	 * Unlike the border path, this writes each view's PointF but calls no resetPosition, so
	 * matrices set by resetAllPosition are not refreshed here.
	 */
	public void resetAllViewsBasePointF() {
		for(T baseView: views) {
			calculateBasePointF(basePoint, baseView.getBasePointF());
		}
	}

	public float getRatio() {
		int width = baseRenderer.getGlSurfaceView().getWidth();
		int height = baseRenderer.getGlSurfaceView().getHeight();
		float ratio = (float)width / (float)height;
		return ratio;
	}
	public void setTransX(int transX) {
		this.transX = transX;
	}

	public void setTransY(int transY) {
		this.transY = transY;
	}

	public void setViewsAngle(int angle) {
		for(T baseView : views) {
			baseView.setAngle(angle);
		}
	}
	public void setViewAngle(int angle, int pos) {
		// Only a pos at or beyond the view count is skipped.
		if(pos < views.length) {
			views[pos].setAngle(angle);
		}
	}

	public void setViewsScale(float scalex, float scaley) {
		for(T baseView : views) {
			baseView.setScaleX(scalex);
			baseView.setScaleY(scaley);
		}
	}
	public void setViewsScale(float scalex, float scaley, float scalez) {
		for(T baseView : views) {
			baseView.setScaleX(scalex);
			baseView.setScaleY(scaley);
			baseView.setScaleZ(scalez);
		}
	}

	public GLBaseRenderer getBaseRenderer() {
		return baseRenderer;
	}

	/**
	 * Stored apart from the views; unlike setAlpha, it passes nothing on to them.
	 */
	public void setFrameAlpha(float alpha) {
		frameAlpha = alpha;
	}
	public float getFrameAlpha() {
		return frameAlpha;
	}

	public void setOrientation(@GLBaseBoard.Orientation int orientation) {
		for(T view : views) {
			view.setOrientation(orientation);
		}
	}
	/**
	 * Needs at least one view and reads the first as representative, which holds after
	 * setOrientation because that sets all views alike.
	 */
	@GLBaseBoard.Orientation
	public int getOrientation() {
		return views[0].getOrientation();
	}

	public boolean isVertical() {
		return views[0].isVertical();
	}
	public boolean isHorizontal() {
		return views[0].isHorizontal();
	}
}
