/*
 * Supplies the four vertices of a filled rectangle that can turn in its own plane. Each corner is
 * offset from the rectangle's center, turned by the board's angle, and written into an array of
 * four floats per vertex whose w components start at 1. isVertical decides which corner comes
 * first.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.support.annotation.NonNull;

public class GLSolidRectBoard extends GLBaseBoard {

    public GLSolidRectBoard(@NonNull RectF rectF) {
        super(rectF);
    }

    @Override
    protected void initParam() {
        // Four vertices of (x, y, z, w). calculationVertexCoordinates fills in x and y; z stays 0
        // and w stays 1.
        vertexCoordinates = new float[]{
                0, 0, 0, 1,
                0, 0, 0, 1,
                0, 0, 0, 1,
                0, 0, 0, 1,
        };
    }

    @Override
    protected void getBindAttrs() {
        GLES20.glBindAttribLocation(program, 0, "a_TexCoordinate");
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        textureMaskCoordinateHandle = GLES20.glGetAttribLocation(program, "mask_texcoord");
        textureCoordinateHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
    }

    @Override
    public void calculationVertexCoordinates() {
        // Allocates only when initParam has not already set the array.
        if (vertexCoordinates == null) {
            vertexCoordinates = new float[16];
            vertexCoordinates = formatVertexCoordinates(vertexCoordinates);
        }
        float halfWidth = borderRectF.width() / 2;
        // This value is negative. For a 100 by 40 rectangle the corners use offsets (-50, -20),
        // (50, -20), (50, 20) and (-50, 20).
        float halfHeight = -borderRectF.height() / 2;
        float rotateCenterX = borderRectF.centerX(), rotateCenterY = borderRectF.centerY();
        // angle is in degrees; 90 becomes π/2 radians.
        float radians = (float) (this.angle * Math.PI / 180);

        // rotate the four corners around the rect center
        float x11 = rotateCenterX + calculateX(-halfWidth, halfHeight, radians);
        float y11 = rotateCenterY + calculateY(-halfWidth, halfHeight, radians);

        float x22 = rotateCenterX + calculateX(halfWidth, halfHeight, radians);
        float y22 = rotateCenterY + calculateY(halfWidth, halfHeight, radians);

        float x33 = rotateCenterX + calculateX(halfWidth, -halfHeight, radians);
        float y33 = rotateCenterY + calculateY(halfWidth, -halfHeight, radians);

        float x44 = rotateCenterX + calculateX(-halfWidth, -halfHeight, radians);
        float y44 = rotateCenterY + calculateY(-halfWidth, -halfHeight, radians);

        // In the vertical case the corners go in the order 11, 22, 33, 44; otherwise the order is
        // shifted by one to 22, 33, 44, 11. GLSolidRectView's drawList splits along vertices 0 and
        // 2, so this shift moves the diagonal from corners 11–33 to corners 22–44.
        if (isVertical()) {
            vertexCoordinates[0] = x11;
            vertexCoordinates[1] = y11;

            vertexCoordinates[4] = x22;
            vertexCoordinates[5] = y22;

            vertexCoordinates[8] = x33;
            vertexCoordinates[9] = y33;

            vertexCoordinates[12] = x44;
            vertexCoordinates[13] = y44;
        } else {
            vertexCoordinates[0] = x22;
            vertexCoordinates[1] = y22;

            vertexCoordinates[4] = x33;
            vertexCoordinates[5] = y33;

            vertexCoordinates[8] = x44;
            vertexCoordinates[9] = y44;

            vertexCoordinates[12] = x11;
            vertexCoordinates[13] = y11;
        }
    }
}
