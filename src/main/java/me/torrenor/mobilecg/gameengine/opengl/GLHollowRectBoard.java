/*
 * Builds the vertex data for a rectangular ring. The four outer corners come from borderRectF and
 * the four inner corners from innerRectF, packed as eight 4-float vertices; GLHollowRectView's
 * index list joins them into the band between the two rectangles. resetVertexCoordinates swaps in
 * new rectangles and recomputes the corners.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.support.annotation.NonNull;

public class GLHollowRectBoard extends GLBaseBoard {

    public GLHollowRectBoard(@NonNull RectF rectF, RectF innerRect) {
        super(rectF);
        this.innerRectF = innerRect;
    }

    @Override
    protected void initParam() {
    }

    @Override
    protected void getBindAttrs() {
        // glBindAttribLocation takes effect only when the program is next linked; the handles
        // below are read back from the program as it is currently linked.
        GLES20.glBindAttribLocation(program, 0, "a_TexCoordinate");
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        textureCoordinateHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
    }

    @Override
    protected void calculationVertexCoordinates() {
        // 8 points (outer and inner rect), 4 floats each
        if (vertexCoordinates == null) {
            // Allocated once. This method writes only the first two floats of each vertex, so the
            // other two stay as formatVertexCoordinates returns them.
            vertexCoordinates = new float[32];
            vertexCoordinates = formatVertexCoordinates(vertexCoordinates);
        }

        float left1 = borderRectF.left;
        float bottom1 = borderRectF.top;

        float right1 = borderRectF.right;
        float bottom2 = borderRectF.top;

        float left2 = borderRectF.left;
        float top1 = borderRectF.bottom;

        float top2 = borderRectF.bottom;
        float right2 = borderRectF.right;


        // Despite the variable names, the outer corners become vertices 0 to 3 in the order (left,
        // top), (right, top), (left, bottom), (right, bottom). GLHollowRectView's drawList depends
        // on this order.
        vertexCoordinates[0] = left1;
        vertexCoordinates[1] = bottom1;

        vertexCoordinates[4] = right1;
        vertexCoordinates[5] = bottom2;

        vertexCoordinates[8] = left2;
        vertexCoordinates[9] = top1;

        vertexCoordinates[12] = right2;
        vertexCoordinates[13] = top2;

        left1 = innerRectF.left;
        bottom1 = innerRectF.top;

        right1 = innerRectF.right;
        bottom2 = innerRectF.top;

        left2 = innerRectF.left;
        top1 = innerRectF.bottom;

        top2 = innerRectF.bottom;
        right2 = innerRectF.right;


        // The inner corners follow as vertices 4 to 7, in the same corner order, at offsets 16 to
        // 29.
        vertexCoordinates[16] = left1;
        vertexCoordinates[17] = bottom1;

        vertexCoordinates[20] = right1;
        vertexCoordinates[21] = bottom2;

        vertexCoordinates[24] = left2;
        vertexCoordinates[25] = top1;

        vertexCoordinates[28] = right2;
        vertexCoordinates[29] = top2;
    }

    public void resetVertexCoordinates(@NonNull RectF borderRect, @NonNull RectF innerRect) {
        this.borderRectF = borderRect;
        this.innerRectF = innerRect;
        // Writes into the existing 32-float array, so the vertex count stays at eight.
        calculationVertexCoordinates();
    }
}
