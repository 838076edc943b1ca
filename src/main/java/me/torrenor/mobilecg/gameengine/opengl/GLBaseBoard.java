/*
 * Base class for a rectangle drawn with OpenGL ES 2.0, owning a direct vertex buffer, a program
 * and a vertex shader shared per thread. create runs a fixed order: the subclass hook, vertex
 * calculation by the subclass, upload to the buffer, program creation, then shader compile, attach
 * and link. Attribute lookup by the subclass comes last, and destroy deletes the shader and the
 * program. Changing the border rect, angle or orientation recomputes the vertices and refills the
 * buffer at once.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class GLBaseBoard {
    public static final String A_POSITION = "a_Position";

    public static final String A_TEXCOORDINATE = "a_TexCoordinate";

    public static final String V_TEXCOORDINATE = "v_TexCoordinate";

    public static final String MASK_TEXCOORDINATE = "mask_texcoord";

    public static final String U_MVPMATRIX = "u_MVPMatrix";

    public static final int HORIZONTAL = 2;

    public static final int VERTICAL = 1;

    /**
     * Each vertex holds x, y, z and w, and formatVertexCoordinates sets w to 1.
     */
    public static final int COORDINATES_PER_VERTEX = 4;

    /**
     * Bytes per vertex: 4 floats of 4 bytes each, 16 in all.
     */
    public static final int VERTEX_STRIDE = 4
            * COORDINATES_PER_VERTEX;

    protected int vertexShader;

    public int program;

    protected boolean isDestroying = false;

    protected FloatBuffer vertexBuffer;
    /**
     * 是否竖着或横着摆放
     */
    @Orientation
    protected int orientation = VERTICAL;
    /** 该Board的边界Rect */
    protected RectF borderRectF = new RectF();
    protected RectF innerRectF = new RectF();
    protected float angle = 0;
    protected float[] matrix;

    /**
     * Transforms a_Position by u_MVPMatrix and passes the texture and mask coordinates through
     * unchanged; its names match the constants above.
     */
    protected String vertexShaderCode = "uniform mat4 u_MVPMatrix;" +
            "attribute vec2 mask_texcoord;" +
            "attribute vec2 a_TexCoordinate;" +
            "varying vec2 v_TexCoordinate;" +
            "varying vec2 mask_v_texcoord;" +
            "attribute vec4 a_Position;" +
            "void main() {" +
            "    gl_Position = u_MVPMatrix*a_Position ;" +
            "    v_TexCoordinate = a_TexCoordinate.xy;" +
            "    mask_v_texcoord = mask_texcoord.xy;" +
            "}";

    protected int mvpMatrixHandle;
    protected int textureCoordinateHandle;
    protected int textureMaskCoordinateHandle;
    protected int positionHandle;

    protected float[] vertexCoordinates;

    /**
     * Holds one vertex shader id per thread, which every board created later on that thread reuses
     * until destroy clears it.
     */
    private static final ThreadLocal<Integer> tlVertextShader = new ThreadLocal<>();

    @IntDef({VERTICAL, HORIZONTAL})
    public @interface Orientation {

    }

    public GLBaseBoard(@NonNull RectF borderRectF) {
        // Runs before borderRectF is assigned and before subclass field initializers, so initParam
        // sees the empty default rect and unset subclass fields.
        initParam();
        this.borderRectF = borderRectF;
    }

    /**
     * 创建
     */
    public final void create() {
        beforeCreate();
        calculationVertexCoordinates();
        loadVertexBuffer();
        // The program must exist before initVertexShader attaches the shader to it.
        initProgram();
        // Shader setup errors are only printed, and afterCreate still runs.
        try {
            initVertexShader();
        } catch (ParamIsNullException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterCreate();
    }

    protected void beforeCreate() {
    }

    protected void afterCreate() {
    }

    protected void beforeDestroy() {
    }

    /**
     * 回收
     */
    public final void destroy() {
        // Set before the hook, so that beforeDestroy can see that destruction is in progress.
        isDestroying = true;
        beforeDestroy();
        GLES20.glDeleteShader(vertexShader);
        // Clears the cache only if it holds this board's shader, so that later boards compile a
        // new one instead of reusing a deleted id.
        if (Integer.valueOf(vertexShader).equals(tlVertextShader.get())) {
            tlVertextShader.remove();
        }
        GLES20.glDeleteProgram(program);
    }

    /**
     * 参数初始化
     */
    protected abstract void initParam();

    /**
     * 加载顶点数据
     */
    public synchronized void loadVertexBuffer() {
        float[] vertex = vertexCoordinates;
        // The buffer is reused while its limit, counted in floats, is at least the array length;
        // otherwise a larger one is allocated.
        if (vertexBuffer == null || vertexBuffer.limit() < vertex.length) {
            // Direct memory in native byte order, as GL reads from it; 4 bytes per float.
            ByteBuffer bb = ByteBuffer.allocateDirect(vertex.length * 4);
            bb.order(ByteOrder.nativeOrder());
            vertexBuffer = bb.asFloatBuffer();
        }
        ((Buffer) vertexBuffer).position(0);
        ((Buffer) vertexBuffer.put(vertex)).position(0);
    }

    /**
     * 计算顶点坐标
     */
    protected abstract void calculationVertexCoordinates();

    private void initVertexShader() throws ParamIsNullException {
        if (vertexShaderCode == null) {
            throw new ParamIsNullException("vertexShaderCode");
        }
        if (program == 0) {
            initProgram();
        }
        Integer intVertexShader = tlVertextShader.get();
        if (intVertexShader != null) {
            vertexShader = intVertexShader;
        } else {
            // A shader id this board already holds is reused, otherwise one is compiled; either
            // way it becomes this thread's shared shader.
            vertexShader = vertexShader == 0 ? GLHelper.loadShader(
                    GLES20.GL_VERTEX_SHADER, vertexShaderCode) : vertexShader;
            tlVertextShader.set(vertexShader);
        }
        GLES20.glAttachShader(program, vertexShader);
        // Attribute handles are only valid after linking, which is why getBindAttrs runs last.
        GLES20.glLinkProgram(program);
        getBindAttrs();
    }

    protected abstract void getBindAttrs();

    private void initProgram() {
        // Created only once, so repeated calls keep the existing id.
        program = program == 0 ? GLES20.glCreateProgram() : program;
    }

    @Nullable
    public float[] getMatrix() {
        return matrix;
    }

    public void setMatrix(@NonNull float[] matrix) {
        this.matrix = matrix;
    }

    public boolean isDestroying() {
        return isDestroying;
    }

    public void setIsDestroying(boolean isDestroying) {
        this.isDestroying = isDestroying;
    }

    public float[] getVertexCoordinates() {
        return vertexCoordinates;
    }

    public void setVertexCoordinates(float[] vertexCoordinates) {
        // The buffer gets a copy of the floats, so later edits to the array take effect only after
        // loadVertexBuffer runs again.
        this.vertexCoordinates = vertexCoordinates;
        loadVertexBuffer();
    }

    public static float[] formatVertexCoordinates(float[] vertexCoordinates) {
        // Sets every fourth float, the w component, to 1 in place; for 8 floats, indices 3 and 7
        // are set.
        for (int i = COORDINATES_PER_VERTEX - 1; i < vertexCoordinates.length; i += COORDINATES_PER_VERTEX) {
            vertexCoordinates[i] = 1;
        }
        return vertexCoordinates;
    }

    public static float[] formatVertexCoordinates(float[] vertexCoordinates, int step) {
        // Same with a custom stride; step 3 sets indices 2, 5, 8 and so on.
        for (int i = step - 1; i < vertexCoordinates.length; i += step) {
            vertexCoordinates[i] = 1;
        }
        return vertexCoordinates;
    }

    public RectF getBorderRectF() {
        return borderRectF;
    }

    public void setBorderRectF(RectF borderRectF) {
        this.borderRectF = borderRectF;
        // Vertices are recomputed and reloaded at once, while the GL program is left untouched.
        calculationVertexCoordinates();
        loadVertexBuffer();
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        calculationVertexCoordinates();
        loadVertexBuffer();
    }

    @Orientation
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(@Orientation int orientation) {
        // Recalculates only when the orientation actually changes.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            calculationVertexCoordinates();
            loadVertexBuffer();
        }
    }

    public boolean isVertical() {
        return orientation == VERTICAL;
    }

    public boolean isHorizontal() {
        return orientation == HORIZONTAL;
    }

    /**
     * Together with calculateX, this rotates (x, y) counter-clockwise by angle in radians; for
     * example, π/2 maps (1, 0) to (0, 1).
     */
    protected float calculateY(float x, float y, float angle) {
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);
        return x * sin + y * cos;
    }

    protected float calculateX(float x, float y, float angle) {
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);
        return x * cos - y * sin;
    }
}
