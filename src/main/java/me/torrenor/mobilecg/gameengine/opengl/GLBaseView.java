/*
 * Abstract base for a drawable in the GL scene graph that owns one board, a compiled fragment
 * shader and the shared textures it has claimed. create must run first, on the GL thread:
 * initParams supplies the shader code and index list, createGLRect builds the board, and the
 * program gets the fragment shader before the board's own create. Each frame, draw advances any
 * bound animation and then calls onDraw. destroy frees the board and shader and drops this view's
 * claims on textures, which destroyTextures deletes later once no view holds them. Position
 * changes go through resetPosition or the angle and scale setters, each of which rebuilds the
 * matrix from the frame's projection.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Smallest drawable of the GL scene graph: one board (vertices and program) with its own fragment
 * shader, placed by a matrix built from its frame's projection, base point, angle and scale.
 */
public abstract class GLBaseView<B extends GLBaseBoard> {

    /**
     * Textures shared by bitmap name; a count of users at or below 0 lets destroyTextures free it.
     */
    private static final Map<String, Texture> textures = new HashMap<>();

    /**
     * Null until create. setMatrix, setOrientation and the other board calls dereference it, so
     * they must not run before create; isVisible is the only method that checks for null.
     */
    protected B glBaseBoard;
    /**
     * May be null according to the constructor; isVisible and getRealAlpha treat null as active
     * with full alpha, but calculateMatrix and point2PointF dereference it.
     */
    protected GLBaseFrame glBaseFrame;
    /** Border in GL coordinates; the frame rewrites it in place before resetPosition. */
    protected RectF borderRectF;
    /** Point the board's vertices are relative to, and the centre of rotation and scale. */
    protected PointF basePointF;
    /**
     * The view's own opacity before the frame's factor is applied; getRealAlpha multiplies the
     * two, so 0.5 with a frame at 0.5 gives 0.25.
     */
    protected float alpha = 1f;
    /**
     * Rotation in degrees about the z axis, applied in calculateMatrix between the translation and
     * the scale.
     */
    protected float angle = 0;
    /**
     * Applied last in calculateMatrix, so scaling happens around the base point; each setter
     * rebuilds the matrix at once.
     */
    private float scaleX = 1f, scaleY = 1f, scaleZ = 1f;

    /**
     * GLSL source that initParams must set before create compiles it.
     */
    protected String fragmentShaderCode;
    /**
     * Vertex indices that initParams must set; create sizes a direct buffer at two bytes per short
     * from its length.
     */
    protected short[] drawList;
    protected ShortBuffer drawListBuffer;

    /** Four floats (s, t, 0, 1) for each of the four vertices. */
    protected float[] textureCoordinates;
    /**
     * Allocated by the constructor only when textureLayers is greater than 1, sized as four
     * vertices times COORDINATES_PER_VERTEX; otherwise it stays null.
     */
    protected float[] textureMaskCoordinates;
    /**
     * Refilled by reloadTextureCoordinatesBuffer, which reuses them while their capacity is large
     * enough.
     */
    protected FloatBuffer textureCoordinatesBuffer;
    protected FloatBuffer textureMaskCoordinatesBuffer;

    /**
     * Sets of texture coordinates the view has: 1 for its own image, 2 adds the mask layer.
     */
    private final int textureLayers;

    /**
     * Shader id returned by GLHelper.loadShader, kept so that destroy can delete it.
     */
    private int fragmentShader;
    /**
     * Holds at most one animation: a new startGLAnimation replaces it, and draw steps it every
     * frame.
     */
    private GLBaseAnimation glAnimation;
    /**
     * Textures this view has counted itself into, each one once; it is changed under the textures
     * lock and emptied by destroy.
     */
    private final List<Texture> usedTextures = new ArrayList<>();

    /**
     * The border and base point objects are stored by reference, so later edits to them reach this
     * view on the next resetPosition.
     */
    public GLBaseView(@NonNull RectF borderRectF, @NonNull PointF basePointF, @Nullable GLBaseFrame glFrame, int textureLayers) {
        this.borderRectF = borderRectF;
        this.basePointF = basePointF;
        this.glBaseFrame = glFrame;
        this.textureLayers = textureLayers;
        if (textureLayers > 1) {
            textureMaskCoordinates = new float[4 * GLBaseBoard.COORDINATES_PER_VERTEX];
        }
    }

    /**
     * Sets fragmentShaderCode and drawList (and texture coordinates if any); runs first in create.
     */
    protected abstract void initParams();

    /**
     * Reads the view's own uniform handles; the program is linked by then.
     */
    protected abstract void onGetBindAttrs();

    /**
     * Makes the board, normally from getRelativeRect().
     */
    protected abstract B createGLRect();

    /**
     * Hook that runs at the end of create, after the handles are read; the default does nothing.
     */
    protected void afterCreate() {
    }

    /**
     * Draws the board; the current program and handles are the view's own.
     */
    protected abstract void onDraw();

    /**
     * Hook that runs first in destroy, while the board and shader still exist; the default does
     * nothing.
     */
    protected void beforeDestroy() {
    }

    /**
     * Builds the index buffer, the board and its program; must run on the GL thread. The program
     * is made here so the fragment shader is attached before the board links it.
     */
    public void create() {
        // Must come first, because the index buffer and the shader compile below read the fields
        // it sets.
        initParams();
        // Two bytes per short index, in native order so GL reads the values as written.
        ByteBuffer bb = ByteBuffer.allocateDirect(drawList.length * 2);
        bb.order(ByteOrder.nativeOrder());
        drawListBuffer = bb.asShortBuffer();
        ((Buffer) drawListBuffer.put(drawList)).position(0);

        glBaseBoard = createGLRect();
        glBaseBoard.program = GLES20.glCreateProgram();
        fragmentShader = GLHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        GLES20.glAttachShader(glBaseBoard.program, fragmentShader);
        glBaseBoard.create();
        onGetBindAttrs();
        afterCreate();
    }

    /**
     * Steps the running animation, if any, then draws; called by the renderer on the GL thread.
     */
    public void draw() {
        // The animation advances before drawing, so each frame shows its latest state.
        if (glAnimation != null) {
            glAnimation.doAnimation();
        }
        onDraw();
    }

    /**
     * Frees the view's GL objects and gives back its textures; must run on the GL thread.
     */
    public void destroy() {
        // Subclass cleanup runs while its GL objects still exist.
        beforeDestroy();
        // glBaseBoard must be non-null here, so destroy is valid only after create.
        glBaseBoard.destroy();
        GLES20.glDeleteShader(fragmentShader);
        // Count changes and the list clear happen under the same lock that getTexture and
        // destroyTextures take.
        synchronized (textures) {
            for (Texture texture : usedTextures) {
                // Only lowers the count; destroyTextures deletes the GL texture later, so a view
                // created in between can reuse it.
                texture.addCount(-1);
            }
            usedTextures.clear();
        }
    }

    /**
     * Deletes the shared textures no view uses any more; called on the GL thread.
     */
    public static void destroyTextures() {
        synchronized (textures) {
            // Uses an explicit iterator so entries can be removed while walking the map.
            Iterator<Texture> iterator = textures.values().iterator();
            while (iterator.hasNext()) {
                Texture texture = iterator.next();
                // The entry is removed even if it was never uploaded (id 0), so the next load for
                // that name makes a fresh entry.
                if (texture.getCount() <= 0) {
                    // An id of 0 means nothing was generated, because loadTexture sets the id only
                    // after an upload.
                    if (texture.id != 0) {
                        GLES20.glDeleteTextures(1, new int[]{texture.id}, 0);
                    }
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The shared texture for the bitmap, taken once for this view until destroy; its id stays 0
     * until it is uploaded on the GL thread.
     */
    public Texture getTexture(BitmapData bitmapData) {
        // loadTexture takes the lock only for the map lookup; the count update below takes it
        // again.
        Texture texture = loadTexture(bitmapData);
        synchronized (textures) {
            // The contains check keeps the count at one per view: asking for the same bitmap twice
            // raises it by 1, not 2.
            if (!usedTextures.contains(texture)) {
                usedTextures.add(texture);
                texture.addCount(1);
            }
        }
        return texture;
    }

    /**
     * Finds or makes the shared texture for the bitmap's name and uploads the bitmap into it if it
     * has no GL id yet.
     */
    protected Texture loadTexture(BitmapData bitmapData) {
        Texture texture;
        synchronized (textures) {
            // Lookup and insert share one locked block, so two threads asking for the same name
            // get one Texture.
            texture = textures.get(bitmapData.getName());
            if (texture == null) {
                texture = new Texture(bitmapData.getName());
                textures.put(bitmapData.getName(), texture);
            }
        }
        // Uploads only while the id is 0, so a name is uploaded once and later calls reuse the id;
        // if getBitmap returns null the id stays 0 and a later call tries again.
        if (texture.id == 0) {
            Bitmap bitmap = bitmapData.getBitmap();
            if (bitmap != null) {
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                // Binds first, because glTexParameteri and texImage2D act on the bound texture.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
                // Linear filtering without mipmaps, plus edge clamping, which together also keep
                // non-power-of-two bitmaps usable in GLES 2.0.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                // Uploads the bitmap as level 0, taking format and type from the bitmap.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                // Set only after the upload, so an id other than 0 means the texture holds the
                // image.
                texture.id = ids[0];
            }
        }
        return texture;
    }

    /**
     * Copies textureCoordinates (and the mask coordinates when the view has a mask layer) into the
     * buffers handed to GL.
     */
    public void reloadTextureCoordinatesBuffer() throws ParamIsNullException {
        // Checked before any buffer is touched, so this failure leaves the old buffers unchanged.
        if (textureCoordinates == null) {
            throw new ParamIsNullException("textureCoordinates");
        }
        textureCoordinatesBuffer = fillFloatBuffer(textureCoordinatesBuffer, textureCoordinates);
        // Mask coordinates apply only to views built with two or more layers; otherwise the mask
        // buffer stays unused.
        if (textureLayers > 1) {
            if (textureMaskCoordinates == null) {
                throw new ParamIsNullException("textureMaskCoordinates");
            }
            textureMaskCoordinatesBuffer = fillFloatBuffer(textureMaskCoordinatesBuffer, textureMaskCoordinates);
        }
    }

    /**
     * Reuses buffer when it can hold values, otherwise allocates a direct native-order one at 4
     * bytes per float. For example, 16 floats into a buffer of capacity 12 allocates 64 bytes. The
     * buffer is always returned at position 0.
     */
    private static FloatBuffer fillFloatBuffer(FloatBuffer buffer, float[] values) {
        if (buffer == null || buffer.capacity() < values.length) {
            ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
            bb.order(ByteOrder.nativeOrder());
            buffer = bb.asFloatBuffer();
        }
        ((Buffer) buffer).position(0);
        ((Buffer) buffer.put(values)).position(0);
        return buffer;
    }

    /**
     * The view's border moved to be relative to its base point, as the board's vertices are.
     */
    protected RectF getRelativeRect() {
        return getRelativeRect(borderRectF, basePointF);
    }

    protected RectF getRelativeRect(@NonNull RectF rectF, @NonNull PointF pointF) {
        // Subtracts the base point from each edge: a border of (10,20,30,40) with base (15,25)
        // gives (-5,-5,15,15).
        return new RectF(rectF.left - pointF.x, rectF.top - pointF.y,
                rectF.right - pointF.x, rectF.bottom - pointF.y);
    }

    /**
     * projection * translate(basePointF) * rotate(angle degrees about z) * scale.
     */
    protected float[] calculateMatrix(@NonNull PointF basePointF, float angle) {
        // Fills a new 16-float array from the renderer and builds on the result; glBaseFrame must
        // be non-null here.
        float[] matrix = glBaseFrame.getBaseRenderer().getMMVPMatrix(new float[16]);
        // Each call post-multiplies, so a vertex is scaled first, then rotated, then moved to the
        // base point, and finally projected.
        Matrix.translateM(matrix, 0, basePointF.x, basePointF.y, 0);
        Matrix.rotateM(matrix, 0, angle, 0, 0, 1.0f);
        Matrix.scaleM(matrix, 0, scaleX, scaleY, scaleZ);
        return matrix;
    }

    /**
     * Rebuilds the board from the current border and base point and recomputes the matrix.
     */
    public void resetPosition() {
        // The board receives the border relative to the base point, and the matrix moves it back
        // by that point, so on screen it sits at borderRectF.
        glBaseBoard.setBorderRectF(getRelativeRect());
        setMatrix(calculateMatrix(basePointF, angle));
    }

    public void startGLAnimation(@NonNull GLBaseAnimation animation) {
        // Bound and started with 0 before being stored, so draw never steps an animation that is
        // not bound.
        animation.bind(this);
        animation.start(0);
        glAnimation = animation;
    }

    /**
     * Drawn only once created, not destroyed, and while its frame is active.
     */
    public boolean isVisible() {
        // A null frame counts as active, so a frameless view shows whenever it has been created
        // and is not being destroyed.
        return glBaseBoard != null && !glBaseBoard.isDestroying()
                && (glBaseFrame == null || glBaseFrame.isActive());
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * The view's alpha times its frame's alpha.
     */
    public float getRealAlpha() {
        return glBaseFrame == null ? alpha : alpha * glBaseFrame.getFrameAlpha();
    }

    /**
     * Converts a surface pixel point to GL coordinates the way the frame does.
     */
    public PointF point2PointF(@NonNull Point point) {
        // Needs a non-null frame.
        return glBaseFrame.getBasePointF(point);
    }

    public GLBaseFrame getGlFrame() {
        return glBaseFrame;
    }

    public B getGlBaseBoard() {
        return glBaseBoard;
    }

    public RectF getBorderRectF() {
        return borderRectF;
    }

    public PointF getBasePointF() {
        return basePointF;
    }

    /**
     * Only stores the point; the board's vertices change on the next resetPosition, while any
     * setter below moves the matrix to it at once.
     */
    public void setBasePointF(PointF basePointF) {
        this.basePointF = basePointF;
    }

    public void setMatrix(@NonNull float[] matrix) {
        glBaseBoard.setMatrix(matrix);
    }

    /**
     * These setters recompute the whole matrix immediately from the current angle, scales and base
     * point, but they do not rebuild the board's vertices.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        setMatrix(calculateMatrix(basePointF, angle));
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        setMatrix(calculateMatrix(basePointF, angle));
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        setMatrix(calculateMatrix(basePointF, angle));
    }

    public void setScaleZ(float scaleZ) {
        this.scaleZ = scaleZ;
        setMatrix(calculateMatrix(basePointF, angle));
    }

    /**
     * Orientation is kept only on the board, so these calls require create to have run.
     */
    public void setOrientation(@GLBaseBoard.Orientation int orientation) {
        glBaseBoard.setOrientation(orientation);
    }

    @GLBaseBoard.Orientation
    public int getOrientation() {
        return glBaseBoard.getOrientation();
    }

    public boolean isVertical() {
        return glBaseBoard.isVertical();
    }

    public boolean isHorizontal() {
        return glBaseBoard.isHorizontal();
    }
}
