/*
 * Draws the ring between an outer and an inner rectangle in one flat color. createGLRect gives a
 * GLHollowRectBoard both rectangles relative to the base point. initParams supplies the index list
 * and a fragment shader that outputs a uniform color. onDraw binds the board's program, positions
 * and matrix, then draws the indexed triangles.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.support.annotation.NonNull;

/**
 * 画中空矩形的view，即用于中间挖空的弹出框，背景框
 */
public class GLHollowRectView extends GLBaseView<GLHollowRectBoard> {

    /**
     * RGBA floats sent as vColor; the constructor overwrites all four defaults.
     */
    private float[] color = {0.22265625F, 0.22265625F, 0.22265625F, 0.6F};
    private int colorHandle;
    private RectF innerRectF;

    public GLHollowRectView(@NonNull RectF borderRectF, @NonNull RectF innerRectF, @NonNull PointF basePointF, @NonNull GLBaseFrame glFrame, int color) {
        super(borderRectF, basePointF, glFrame, 1);
        this.innerRectF = innerRectF;
        // Unpacks the ARGB int into RGBA order: 0x80FF0000 gives red 1, green 0, blue 0 and alpha
        // 128/255, about 0.5.
        this.color[0] = (color >> 16 & 0xFF) * 1.0f / 255;
        this.color[1] = (color >> 8 & 0xFF) * 1.0f / 255;
        this.color[2] = (color & 0xFF) * 1.0f / 255;
        this.color[3] = (color >> 24 & 0xFF) * 1.0f / 255;
    }

    @Override
    protected void initParams() {
        // Eight triangles join outer vertices 0 to 3 with inner vertices 4 to 7: top band
        // (0,1,4)(1,4,5), right (1,5,7)(1,7,3), bottom (3,7,6)(3,6,2) and left (4,6,2)(0,4,2). The
        // inner rectangle itself is left undrawn.
        drawList = new short[]{0, 1, 4, 1, 4, 5, 1, 5, 7, 1, 7, 3, 3, 7, 6, 3, 6, 2, 4, 6, 2, 0, 4, 2};
        fragmentShaderCode = "precision mediump float;" +
                "uniform vec4 vColor;" +
                "void main() {" +
                "  gl_FragColor = vColor;" +
                "}";
    }

    @Override
    protected void onDraw() {
        // Frame updates are skipped once the board is being destroyed, but the ring is still
        // drawn.
        if (!glBaseBoard.isDestroying) {
            glBaseFrame.update();
        }
        GLES20.glUseProgram(glBaseBoard.program);
        GLES20.glEnableVertexAttribArray(glBaseBoard.positionHandle);
        // Each vertex holds four floats, so the stride is 16 bytes.
        GLES20.glVertexAttribPointer(glBaseBoard.positionHandle, 4,
                GLES20.GL_FLOAT, false,
                16, glBaseBoard.vertexBuffer);
        GLES20.glUniformMatrix4fv(glBaseBoard.mvpMatrixHandle, 1, false, glBaseBoard.getMatrix(), 0);
        GLES20.glUniform4fv(colorHandle, 1, color, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawList.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glDisableVertexAttribArray(glBaseBoard.positionHandle);
    }

    @Override
    protected void beforeDestroy() {

    }

    @Override
    protected void onGetBindAttrs() {
        // Read once here so that onDraw can set the color uniform on every draw.
        colorHandle = GLES20.glGetUniformLocation(glBaseBoard.program, "vColor");
    }

    @Override
    protected GLHollowRectBoard createGLRect() {
        return new GLHollowRectBoard(getRelativeRect(borderRectF, basePointF), getRelativeRect(innerRectF, basePointF));
    }
}
