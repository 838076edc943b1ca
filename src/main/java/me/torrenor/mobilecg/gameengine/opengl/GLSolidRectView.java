/*
 * Draws a filled rectangle in one color scaled by the view's alpha. createGLRect builds a
 * GLSolidRectBoard from the view's relative rectangle. initParams supplies two triangles and a
 * fragment shader that multiplies every channel of vColor by s_alpha. onDraw sets the matrix,
 * alpha and color uniforms, then draws.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 画实心矩形的view
 */
public class GLSolidRectView extends GLBaseView<GLSolidRectBoard> {

    /**
     * RGBA floats sent as vColor; the constructors replace them through setColor.
     */
    private float[] color = {0.22265625F, 0.22265625F, 0.22265625F, 0.6F};
    private int colorHandle;
    private int alphaSlot;

    public GLSolidRectView(@NonNull RectF rectF, @NonNull PointF pointF, @Nullable GLBaseFrame glFrame, int color) {
        super(rectF, pointF, glFrame, 1);
        setColor(color);
    }

    public GLSolidRectView(@NonNull RectF rectF, @NonNull PointF pointF, int color) {
        this(rectF, pointF, null, color);
    }

    @Override
    protected void initParams() {
        // All four channels are scaled by s_alpha: vColor (1, 0, 0, 0.5) with s_alpha 0.5 outputs
        // (0.5, 0, 0, 0.25).
        fragmentShaderCode = "precision mediump float;" +
                "uniform vec4 vColor;" +
                "uniform highp float     s_alpha;" +
                "void main() {" +
                "  gl_FragColor = vec4(vColor.r*s_alpha,vColor.g*s_alpha,vColor.b*s_alpha,vColor.a*s_alpha);" +
                "}";
        // Two triangles that share the diagonal from vertex 0 to vertex 2.
        drawList = new short[]{0, 3, 2, 0, 2, 1};
    }

    @Override
    protected void onDraw() {
        if (!glBaseBoard.isDestroying) {
            glBaseFrame.update();
        }
        GLES20.glUseProgram(glBaseBoard.program);
        GLES20.glEnableVertexAttribArray(glBaseBoard.positionHandle);
        GLES20.glVertexAttribPointer(glBaseBoard.positionHandle, 4,
                GLES20.GL_FLOAT, false,
                16, glBaseBoard.vertexBuffer);
        GLES20.glUniformMatrix4fv(glBaseBoard.mvpMatrixHandle, 1, false, glBaseBoard.getMatrix(), 0);
        // alpha is sent again on every draw, so a change shows on the next frame.
        GLES20.glUniform1f(alphaSlot, alpha);
        GLES20.glUniform4fv(colorHandle, 1, color, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawList.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glDisableVertexAttribArray(glBaseBoard.positionHandle);
    }

    @Override
    protected void beforeDestroy() {

    }

    @Override
    protected void onGetBindAttrs() {
        colorHandle = GLES20.glGetUniformLocation(glBaseBoard.program, "vColor");
        // Both uniform locations are read from the board's program for use in onDraw.
        alphaSlot = GLES20.glGetUniformLocation(glBaseBoard.program, "s_alpha");
    }

    @Override
    protected GLSolidRectBoard createGLRect() {
        RectF relativeRect = getRelativeRect();
        return new GLSolidRectBoard(relativeRect);
    }

    public void setColor(int color) {
        // Converts the ARGB int to RGBA floats: 0xFF336699 gives 0.2, 0.4, 0.6 and alpha 1. It
        // writes into the existing array, so the next draw picks up the change.
        this.color[0] = (color >> 16 & 0xFF) * 1.0f / 255;
        this.color[1] = (color >> 8 & 0xFF) * 1.0f / 255;
        this.color[2] = (color & 0xFF) * 1.0f / 255;
        this.color[3] = (color >> 24 & 0xFF) * 1.0f / 255;
    }
}
