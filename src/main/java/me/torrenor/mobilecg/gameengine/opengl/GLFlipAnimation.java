/*
 * Drives a flip of one view about the Y axis. Each tick turns the elapsed time into an angle,
 * reports it through the optional CallBack, and writes a translated and rotated copy of the
 * renderer's MVP matrix into the view. The first half of the duration sweeps 0 to 90 degrees and
 * the second half sweeps 270 to 360, so angles from 90 to 270 are never produced.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.PointF;
import android.opengl.Matrix;

/**
 * 用于view Y轴翻转的动画
 */
public class GLFlipAnimation extends GLBaseAnimation {
    public interface CallBack {
        void angleChanged(float angle, long timeInDuration, long duration);
    }

    protected float angle;

    protected float[] mMVPMatrix = new float[16];
    protected final float[] mRotationMatrix = new float[16];
    protected float[] matrix = new float[16];

    protected float startAngle1 = 0;
    protected float startAngle2 = 270;

    protected float angleVelocity;

    protected CallBack callBack;

    public GLFlipAnimation(int repeatCount, long duration, CallBack callBack) {
        super(0, 0, 0, repeatCount, duration);
        // Degrees per millisecond for a 90-degree sweep in each half of the duration; a duration
        // of 1000 gives 0.18.
        angleVelocity = 180f / duration;
        this.callBack = callBack;
    }

    @Override
    protected void onAnimation(long timeInDuration) {
        // With duration 1000, t = 250 gives 0 + 0.18 × 250 = 45 and t = 750 gives 270 + 0.18 × 250
        // = 315; t = 500 takes the else branch with a remainder of 0, giving 0.
        if (timeInDuration > duration / 2) {
            angle = startAngle2 + angleVelocity * ((int) timeInDuration % (duration / 2));
        } else {
            angle = startAngle1 + angleVelocity * ((int) timeInDuration % (duration / 2));
        }
        if (callBack != null) {
            callBack.angleChanged(angle, timeInDuration, duration);
        }

        mMVPMatrix = glBaseView.getGlFrame().getBaseRenderer().getMMVPMatrix(mMVPMatrix);
        // The base point is reset to the border rectangle's center on every tick, so the turn
        // pivots about the view's middle.
        glBaseView.setBasePointF(new PointF(glBaseView.borderRectF.centerX(), glBaseView.borderRectF.centerY()));

        // Shifts the view along z by width × |sin(angle)|, which is 0 at 0 and 360 and the full
        // width at 90 and 270. The rotation is then multiplied in on the right.
        Matrix.translateM(mMVPMatrix, 0, glBaseView.getBasePointF().x, glBaseView.getBasePointF().y, glBaseView.borderRectF.width() * Math.abs((float) Math.sin(angle * Math.PI / 180)));
        Matrix.setRotateM(mRotationMatrix, 0, angle, 0, 1.0f, 0);
        Matrix.multiplyMM(matrix, 0, mMVPMatrix, 0, mRotationMatrix, 0);
        glBaseView.setMatrix(matrix);

    }
}
