/*
 * Renders YUV 4:2:0 video frames as a textured quad through a GLES 2.0 shader that samples
 * separate Y, U and V luminance textures plus an optional mask texture on unit 3. A caller thread
 * delivers frames through the render overloads. The VoipImage form works out crop offsets and may
 * blur a region into a reused frame, then passes the raw bytes to the byte-array form. That form
 * crops around a tracked face position and copies the planes into three ByteBuffers. onDraw then
 * uploads those buffers into textures and draws two triangles, and the ReentrantLock guards the
 * buffers, crop sizes and texture coordinates that both paths share.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.voip.VoipImage;

import static android.opengl.GLES20.*;

public class GLYUVVideoView extends GLBaseView<GLSolidRectBoard> {
    public static final int CAMERA_FRONT = 0;
    public static final int CAMERA_BACK = 1;
    /**
     * Value of yuvType that selects the interleaved-chroma branch in render; it is numerically
     * equal to CAMERA_BACK, and DEFAULT (0) selects planar chroma.
     */
    public static final int CAMERA = 1;
    public static final int DEFAULT = 0;

    /**
     * Size of the cropped frame currently held in the plane buffers, not the incoming frame size;
     * onDraw uses it for the texture dimensions.
     */
    private int videoHeight;
    private int videoWidth;
    /**
     * Zoom factor applied at the end of calculateAdjust: 1 keeps the aspect-fit crop, and larger
     * values crop more from each side.
     */
    private float scale = 1f;
    private float thin = 1f;//瘦脸比例
    private int alphaSlot;
    /**
     * Fraction of the frame width and height trimmed from each side, kept between 0 and 0.5 by
     * calculateAdjust for sane inputs.
     */
    private float xAjust = 0, yAjust = 0;

    private boolean hasVideo = false;

    private boolean myVideo;//是我视频，还是他视频
    /**
     * Smoothed horizontal face position as a fraction of frame width; it moves only when the
     * detected face leaves the band set by faceRangeTopF and faceRangeBottomF.
     */
    private float faceCenterF = 0.5f;
    private float faceRangeTopF = 0.08f;
    private float faceRangeBottomF = 0.08f;
    private float blurX1, blurY1, blurX2, blurY2;
    private int blurRadius;
    private int cameraType = CAMERA_FRONT;
    private int yuvType = 0;
    /**
     * Quarter-turn rotation from 0 to 3; it picks the case in the set*Matrix* methods, and any
     * other value leaves those coordinates unchanged.
     */
    private int rotation = 3;

    private BitmapData mask;
    private int maskTexture;
    private int maskTextureSlot;

    private int timeHandle;
    private int hasVideoHandle;


    /**
     * GL texture names for the Y, U and V planes, bound to texture units 0, 1 and 2 in that order.
     */
    private int[] texture = new int[3];
    private int[] textureSlot = new int[3];

    //视频帧数据锁
    private Lock lock = new ReentrantLock();
    private ByteBuffer mYByteBuffer = null;
    private ByteBuffer mUByteBuffer = null;
    private ByteBuffer mVByteBuffer = null;

    private VoipImage lastFrame = null;

    public GLYUVVideoView(@NonNull final RectF borderRectF, @NonNull final PointF basePointF, final
    @Nullable GLBaseFrame glBaseFrame, int yuvType, int surfaceWidth, int surfaceHeight) {
        super(borderRectF, basePointF, glBaseFrame, 2);
        this.yuvType = yuvType;
    }

    public GLYUVVideoView(@NonNull final RectF borderRectF, @NonNull final PointF basePointF, int yuvType, int surfaceWidth, int surfaceHeight) {
        this(borderRectF, basePointF, null, yuvType, surfaceWidth, surfaceHeight);
    }

    @Override
    protected void initParams() {
        // The index list draws the four quad vertices as two triangles, 0-3-2 and 0-2-1.
        drawList = new short[]{0, 3, 2, 0, 2, 1};
        fragmentShaderCode = Constant.SHADER_YUV;
        calculateTextureCoordinates();
    }

    @Override
    protected void onGetBindAttrs() {
        textureSlot[0] = glGetUniformLocation(glBaseBoard.program, "s_texture_y");
        textureSlot[1] = glGetUniformLocation(glBaseBoard.program, "s_texture_u");
        textureSlot[2] = glGetUniformLocation(glBaseBoard.program, "s_texture_v");
        alphaSlot = glGetUniformLocation(glBaseBoard.program, "s_alpha");
        maskTextureSlot = glGetUniformLocation(glBaseBoard.program, "u_mask_Texture");
        timeHandle = glGetUniformLocation(glBaseBoard.program, "time");
        hasVideoHandle = glGetUniformLocation(glBaseBoard.program, "has_video");
    }

    @Override
    protected GLSolidRectBoard createGLRect() {
        return new GLSolidRectBoard(getRelativeRect());
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        // Texture names are generated here, after the base class has set up the GL objects, so
        // onDraw always has three ids to upload into.
        glGenTextures(3, texture, 0);
        try {
            reloadTextureCoordinatesBuffer();
        } catch (ParamIsNullException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算视频画面相对于窗口比例的裁剪偏移量
     */
    private void calculateAdjust(int videoWidth, int videoHeight, int rotation) {
        xAjust = 0;
        yAjust = 0;
        // The thinning factor counts only for the front camera. It stretches the effective window
        // height, ww, so a larger thin crops a narrower slice of the frame width.
        float thinTmp = 1;
        if (cameraType == CAMERA_FRONT) {
            thinTmp = thin;
        }
        if (videoWidth > 0) {
            float vh = 0;
            float vw = 0;
            float vfr = 0;
            float wfr = 0;
            float xm = 0;
            float ym = 0;
            // An odd rotation means the frame is shown turned a quarter turn, so its width and
            // height swap before the aspect ratios are compared.
            if (rotation % 2 == 0) {
                vh = videoHeight;
                vw = videoWidth;
            } else {
                vw = videoHeight;
                vh = videoWidth;
            }

            float wh = getGlFrame().getBorderRect().width();
            float ww = getGlFrame().getBorderRect().height() / thinTmp;
            vfr = vw * 1.0f / vh;
            wfr = wh * 1.0f / ww;
            // The frame is relatively wider than the window, so the excess is trimmed on the axis
            // that maps to screen width. The trimmed fraction is split equally between the two
            // sides.
            if (vfr > wfr) {
                if (rotation % 2 == 0) {
                    xm = (vw - (wh * vh) * 1.0f / ww) / vw;
                    xAjust = xm / 2;
                } else {
                    ym = (vw - (wh * vh) * 1.0f / ww) / vw;
                    yAjust = ym / 2;
                }
            } else {
                if (rotation % 2 == 0) {
                    ym = (vh - (ww * vw) * 1.0f / wh) / vh;
                    yAjust = ym / 2;
                } else {
                    xm = (vh - (ww * vw) * 1.0f / wh) / vh;
                    xAjust = xm / 2;
                }
            }
        }
        // If videoWidth is not positive, both offsets stay 0 and only the scale crop is left: (1 -
        // 1/scale)/2 on each side.
        xAjust = (1f - (1f - 2 * xAjust) / scale) / 2;
        yAjust = (1f - (1f - 2 * yAjust) / scale) / 2;
    }

    /**
     * Returns a new array in which the four (s, t) vertex pairs, at indices 0-1, 4-5, 8-9 and
     * 12-13, are moved between vertices. Every other slot stays 0, including the r and q values.
     */
    private float[] rotateTextureCoordinates(float[] coords, RotateAngle angle) {
        float[] rotated = new float[16];
        switch (angle) {
            case A90:
                rotated[0] = coords[4];
                rotated[1] = coords[5];
                rotated[4] = coords[8];
                rotated[5] = coords[9];
                rotated[8] = coords[12];
                rotated[9] = coords[13];
                rotated[12] = coords[0];
                rotated[13] = coords[1];
                break;
            case A180:
                rotated[0] = coords[12];
                rotated[1] = coords[13];
                rotated[4] = coords[8];
                rotated[5] = coords[9];
                rotated[8] = coords[4];
                rotated[9] = coords[5];
                rotated[12] = coords[0];
                rotated[13] = coords[1];
                break;
            case A270:
                rotated[0] = coords[8];
                rotated[1] = coords[9];
                rotated[4] = coords[4];
                rotated[5] = coords[5];
                rotated[8] = coords[0];
                rotated[9] = coords[1];
                rotated[12] = coords[12];
                rotated[13] = coords[13];
                break;
        }
        return rotated;
    }

    /**
     * Each case writes the (s, t) pair of the four quad vertices for one quarter-turn rotation.
     * The r and q slots are set afterwards by calculateTextureCoordinates.
     */
    private void setCameraFrontMatrixOfMe() {
        switch (rotation) {
            case 0:
                textureCoordinates[0] = 0f;
                textureCoordinates[1] = 1f;
                textureCoordinates[4] = 1f;
                textureCoordinates[5] = 1f;
                textureCoordinates[8] = 1f;
                textureCoordinates[9] = 0f;
                textureCoordinates[12] = 0f;
                textureCoordinates[13] = 0f;
                break;
            case 1:
                textureCoordinates[0] = 0f;
                textureCoordinates[1] = 1f;
                textureCoordinates[4] = 0f;
                textureCoordinates[5] = 0f;
                textureCoordinates[8] = 1f;
                textureCoordinates[9] = 0f;
                textureCoordinates[12] = 1f;
                textureCoordinates[13] = 1f;
                break;
            case 2:
                textureCoordinates[0] = 1f;
                textureCoordinates[1] = 0f;
                textureCoordinates[4] = 0f;
                textureCoordinates[5] = 0f;
                textureCoordinates[8] = 0f;
                textureCoordinates[9] = 1f;
                textureCoordinates[12] = 1f;
                textureCoordinates[13] = 1f;
                break;
            case 3:
                textureCoordinates[0] = 1f;
                textureCoordinates[1] = 0f;
                textureCoordinates[4] = 1f;
                textureCoordinates[5] = 1f;
                textureCoordinates[8] = 0f;
                textureCoordinates[9] = 1f;
                textureCoordinates[12] = 0f;
                textureCoordinates[13] = 0f;
                break;
        }
    }

    private void setCameraBackMatrixOfMe() {
        switch (rotation) {
            case 0:
                textureCoordinates[0] = 0f;
                textureCoordinates[1] = 0f;
                textureCoordinates[4] = 1f;
                textureCoordinates[5] = 0f;
                textureCoordinates[8] = 1f;
                textureCoordinates[9] = 1f;
                textureCoordinates[12] = 0f;
                textureCoordinates[13] = 1f;
                break;
            case 1:
                textureCoordinates[0] = 0f;
                textureCoordinates[1] = 0f;
                textureCoordinates[4] = 0f;
                textureCoordinates[5] = 1f;
                textureCoordinates[8] = 1f;
                textureCoordinates[9] = 1f;
                textureCoordinates[12] = 1f;
                textureCoordinates[13] = 0f;
                break;
            case 2:
                textureCoordinates[0] = 0f;
                textureCoordinates[1] = 1f;
                textureCoordinates[4] = 1f;
                textureCoordinates[5] = 1f;
                textureCoordinates[8] = 1f;
                textureCoordinates[9] = 0f;
                textureCoordinates[12] = 0f;
                textureCoordinates[13] = 0f;
                break;
            case 3:
                textureCoordinates[0] = 1f;
                textureCoordinates[1] = 1f;
                textureCoordinates[4] = 1f;
                textureCoordinates[5] = 0f;
                textureCoordinates[8] = 0f;
                textureCoordinates[9] = 0f;
                textureCoordinates[12] = 0f;
                textureCoordinates[13] = 1f;
                break;
        }
    }

    private void setCameraFrontMatrixOfPeer() {
        switch (rotation) {
            case 0:
                textureCoordinates[0] = 1f;
                textureCoordinates[1] = 0f;
                textureCoordinates[4] = 0f;
                textureCoordinates[5] = 0f;
                textureCoordinates[8] = 0f;
                textureCoordinates[9] = 1f;
                textureCoordinates[12] = 1f;
                textureCoordinates[13] = 1f;
                break;
            case 1:
                textureCoordinates[0] = 0f;
                textureCoordinates[1] = 0f;
                textureCoordinates[4] = 0f;
                textureCoordinates[5] = 1f;
                textureCoordinates[8] = 1f;
                textureCoordinates[9] = 1f;
                textureCoordinates[12] = 1f;
                textureCoordinates[13] = 0f;
                break;
            case 2:
                textureCoordinates[0] = 0f;
                textureCoordinates[1] = 1f;
                textureCoordinates[4] = 1f;
                textureCoordinates[5] = 1f;
                textureCoordinates[8] = 1f;
                textureCoordinates[9] = 0f;
                textureCoordinates[12] = 0f;
                textureCoordinates[13] = 0f;
                break;
            case 3:
                textureCoordinates[0] = 1f;
                textureCoordinates[1] = 1f;
                textureCoordinates[4] = 1f;
                textureCoordinates[5] = 0f;
                textureCoordinates[8] = 0f;
                textureCoordinates[9] = 0f;
                textureCoordinates[12] = 0f;
                textureCoordinates[13] = 1f;
                break;
        }
    }

    private void setCameraBackMatrixOfPeer() {
        switch (rotation) {
            case 0:
                textureCoordinates[0] = 0f;
                textureCoordinates[1] = 1f;
                textureCoordinates[4] = 1f;
                textureCoordinates[5] = 1f;
                textureCoordinates[8] = 1f;
                textureCoordinates[9] = 0f;
                textureCoordinates[12] = 0f;
                textureCoordinates[13] = 0f;
                break;
            case 1:
                textureCoordinates[0] = 0f;
                textureCoordinates[1] = 0f;
                textureCoordinates[4] = 0f;
                textureCoordinates[5] = 1f;
                textureCoordinates[8] = 1f;
                textureCoordinates[9] = 1f;
                textureCoordinates[12] = 1f;
                textureCoordinates[13] = 0f;
                break;
            case 2:
                textureCoordinates[0] = 1f;
                textureCoordinates[1] = 0f;
                textureCoordinates[4] = 0f;
                textureCoordinates[5] = 0f;
                textureCoordinates[8] = 0f;
                textureCoordinates[9] = 1f;
                textureCoordinates[12] = 1f;
                textureCoordinates[13] = 1f;
                break;
            case 3:
                textureCoordinates[0] = 1f;
                textureCoordinates[1] = 1f;
                textureCoordinates[4] = 1f;
                textureCoordinates[5] = 0f;
                textureCoordinates[8] = 0f;
                textureCoordinates[9] = 0f;
                textureCoordinates[12] = 0f;
                textureCoordinates[13] = 1f;
                break;
        }
    }

    /**
     * Picks one of the four coordinate tables from myVideo and cameraType, then fixes r=0 and q=1
     * for each vertex, since the attribute is fed as four floats per vertex. The mask coordinates
     * are written the same way on every call, whatever the rotation or camera.
     */
    private void calculateTextureCoordinates() {
        if (textureCoordinates == null) {
            textureCoordinates = new float[16];
        }
        if (myVideo) {
            if (cameraType == CAMERA_FRONT) {
                setCameraFrontMatrixOfMe();
            } else {
                setCameraBackMatrixOfMe();
            }
        } else {
            if (cameraType == CAMERA_FRONT) {
                setCameraFrontMatrixOfPeer();
            } else {
                setCameraBackMatrixOfPeer();
            }
        }

        textureCoordinates[2] = 0f;
        textureCoordinates[3] = 1f;
        textureCoordinates[6] = 0f;
        textureCoordinates[7] = 1f;
        textureCoordinates[10] = 0f;
        textureCoordinates[11] = 1f;
        textureCoordinates[14] = 0f;
        textureCoordinates[15] = 1f;

        textureMaskCoordinates[0] = 1f;
        textureMaskCoordinates[1] = 0f;
        textureMaskCoordinates[4] = 0f;
        textureMaskCoordinates[5] = 0f;
        textureMaskCoordinates[8] = 0f;
        textureMaskCoordinates[9] = 1f;
        textureMaskCoordinates[12] = 1f;
        textureMaskCoordinates[13] = 1f;
        textureMaskCoordinates[2] = 0f;
        textureMaskCoordinates[3] = 1f;
        textureMaskCoordinates[6] = 0f;
        textureMaskCoordinates[7] = 1f;
        textureMaskCoordinates[10] = 0f;
        textureMaskCoordinates[11] = 1f;
        textureMaskCoordinates[14] = 0f;
        textureMaskCoordinates[15] = 1f;
    }

    @Override
    public void onDraw() {
        try {


            // The mask is uploaded on the GL thread the first time a bitmap is set and no texture
            // id is known yet.
            if (maskTexture == 0 && mask != null) {
                //蒙版纹理尚未加载时在此加载
                maskTexture = loadTexture(mask).id;
            }

            if (getGlFrame() != null && !glBaseBoard.isDestroying()) {
                getGlFrame().update();
            }
            // The lock is held from here through the draw, so render cannot swap or refill the
            // plane buffers or coordinates while they are uploaded.
            lock.lock();
            glUseProgram(glBaseBoard.program);
            glDeleteTextures(3, texture, 0);

            // A local copy is used so a frame with no Y buffer yet draws with has_video -1, while
            // the field that setHasVideo sets stays unchanged.
            boolean hasVideo = this.hasVideo;
            if (mYByteBuffer != null) {
                mYByteBuffer.position(0);
                glActiveTexture(GL_TEXTURE0);
                loadTexture(texture[0], videoWidth, videoHeight, mYByteBuffer);
                // The U and V buffers are allocated together with the Y buffer in render, so a
                // non-null Y buffer implies they exist.
                mUByteBuffer.position(0);
                glActiveTexture(GL_TEXTURE1);
                // The chroma planes are half size in both directions. Their width is rounded down
                // to a multiple of 4, matching the row length render copies for DEFAULT, and this
                // keeps tightly packed rows aligned to OpenGL's default 4-byte unpack alignment.
                loadTexture(texture[1], (videoWidth >> 1) & ~3, videoHeight >> 1, mUByteBuffer);
                mVByteBuffer.position(0);
                glActiveTexture(GL_TEXTURE2);
                loadTexture(texture[2], (videoWidth >> 1) & ~3, videoHeight >> 1, mVByteBuffer);
            } else {
                hasVideo = false;
            }


            glActiveTexture(GL_TEXTURE3);
            glBindTexture(GL_TEXTURE_2D, maskTexture);

            glUniform1i(textureSlot[0], 0);
            glUniform1i(textureSlot[1], 1);
            glUniform1i(textureSlot[2], 2);
            glUniform1i(maskTextureSlot, 3);
            glUniform1f(alphaSlot, getRealAlpha());
            // Passes the milliseconds within the current second, 0 to 999, to the shader.
            glUniform1f(timeHandle, System.currentTimeMillis() % 1000);
            glUniform1f(hasVideoHandle, hasVideo ? 1 : -1);
            glBaseBoard.vertexBuffer.position(0);
            glEnableVertexAttribArray(glBaseBoard.positionHandle);
            // Vertices, texture coordinates and mask coordinates are each read as four floats per
            // vertex, with no stride.
            glVertexAttribPointer(glBaseBoard.positionHandle, 4, GL_FLOAT, false, 0, glBaseBoard.vertexBuffer);


            textureCoordinatesBuffer.position(0);
            glEnableVertexAttribArray(glBaseBoard.textureCoordinateHandle);
            glVertexAttribPointer(glBaseBoard.textureCoordinateHandle, 4, GL_FLOAT, false, 0, textureCoordinatesBuffer);

            textureMaskCoordinatesBuffer.position(0);
            glEnableVertexAttribArray(glBaseBoard.textureMaskCoordinateHandle);
            glVertexAttribPointer(glBaseBoard.textureMaskCoordinateHandle, 4, GL_FLOAT, false, 0, textureMaskCoordinatesBuffer);

            drawListBuffer.position(0);
            glUniformMatrix4fv(glBaseBoard.mvpMatrixHandle, 1, false, glBaseBoard.getMatrix(), 0);

            glDrawElements(GL_TRIANGLES, drawList.length, GL_UNSIGNED_SHORT, drawListBuffer);

            glDisableVertexAttribArray(glBaseBoard.positionHandle);
            glDisableVertexAttribArray(glBaseBoard.textureCoordinateHandle);
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void beforeDestroy() {
        super.beforeDestroy();
        glDeleteTextures(3, texture, 0);
    }

    /**
     * Binds the given id and uploads a one-byte-per-texel luminance image. It uses linear
     * filtering and clamp-to-edge wrapping, which GLES 2.0 requires for textures whose sides are
     * not powers of two and have no mipmaps. It returns 0 in every case.
     */
    public int loadTexture(int textureId, int width, int height, Buffer paramBuffer) {
        glBindTexture(GL_TEXTURE_2D, textureId);

        glTexParameteri(GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        glTexParameteri(GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, width, height, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, paramBuffer);
        return 0;
    }

    /**
     * Uses a centered face point and a factor of 1 for fr.
     */
    public int render(VoipImage image, boolean myVideo, int rotation, int cameraType) {
        return render(image, myVideo, rotation, cameraType, new PointF(0.5f, 0.5f), 1f);
    }

    /**
     * Returns 0 while the board is being destroyed. Otherwise it returns the result of the
     * byte-array render, which receives image.facelift + 1 as its thinning factor.
     */
    public int render(VoipImage image, boolean myVideo, int rotation, int cameraType, PointF facePoint,
                      float fr) {
        if (((GLSolidRectBoard) getGlBaseBoard()).isDestroying) {
            return 0;
        }
        try {

            lock.lock();
            int w = image.width;
            int h = image.height;
            // Outside vertical layout the rotation is moved one quarter turn, which flips its
            // parity and makes calculateAdjust swap the frame's axes.
            int imageRotation = isVertical() ? image.rotation : image.rotation + 1;
            thin = image.facelift + 1;
            calculateAdjust(w, h, imageRotation);

            // For a peer frame outside vertical layout, a front-camera rotation turns by half a
            // turn, for example 1 to 3. This changes image.rotation itself and the local rotation
            // passed on below.
            if (!(isVertical() || myVideo)) {
                image.rotation = image.isFrontCamera ? (image.rotation + 2) % 4 : image.rotation;
                rotation = image.rotation;
            }

            //处理背景模糊
            if ((blurX1 != 0 || blurY1 != 0 || blurX2 != 0 || blurY2 != 0) && blurRadius != 0) {
                int left = 0, top = 0, right = 0, bottom = 0;
                // The fractions are paired crosswise: left comes from blurY1, top from blurX1,
                // right from blurY2 and bottom from blurX2.
                float xRatioLeft = blurY1;
                float xRatioRight = blurX1;
                float yRatioLeft = blurX2;
                float yRatioRight = blurY2;
                if (blurX1 == 0 && blurY1 == 0 && blurX2 == 1 && blurY2 == 1) {
                    right = w;
                    bottom = h;
                } else {
                    if (xAjust > 0.001f) {
                        // The left edge is shifted to account for the horizontal crop, so the
                        // blurred area stays in place in the cropped picture.
                        xRatioLeft = xRatioLeft - (xAjust - 2 * xAjust * (1 - xRatioLeft));
                    }

                    left = (int) Math.floor(w * xRatioLeft);
                    top = (int) Math.ceil(h * xRatioRight);
                    right = (int) Math.ceil(w * yRatioRight);
                    bottom = (int) Math.ceil(h * yRatioLeft);
                    // With rotation 3 the region is mirrored onto the left edge: right becomes w -
                    // left, left becomes 0, and right is rounded down to a multiple of 8.
                    // Otherwise left is rounded up to a multiple of 8, for example 323 becomes
                    // 328.
                    if (image.rotation == 3) {
                        right = w - left;
                        left = 0;
                        right = (right) / 8 * 8;
                    } else {
                        left = (left + 7) / 8 * 8;
                    }
                }


                // lastFrame is created once and reused for every blurred frame. It is passed with
                // image to copyFrame, then blurred, then used in place of image for the rest of
                // this call.
                if (lastFrame == null) {
                    lastFrame = new VoipImage();
                    lastFrame.data = new byte[0];
                }
                SystemStatus.getInstance_().copyFrame(image, lastFrame);
                VoipAndroidManager.getInstance_(MainApp.getInstance()).gaussBlurImagePart(
                        lastFrame, blurRadius, left, top, right, bottom);
                image = lastFrame;
            }
        } finally {
            lock.unlock();
        }

        return render(image.data, image.width, image.height, myVideo, rotation, cameraType, image.facelift
                + 1, facePoint, fr);
    }


    public int render(byte[] b, int videoWidth, int videoHeight,
                      boolean myVideo, int rotation,
                      int cameraType, float fr) {
        return render(b, videoWidth, videoHeight, myVideo, rotation, cameraType, fr, new PointF(0.5f, 0.5f), 1f);
    }

    /**
     * Returns 1 once the cropped planes are in the buffers. It returns 0 for a zero width, height
     * or fr, while the board is being destroyed, or when rebuilding the coordinate buffer throws.
     * It reads the xAjust and yAjust values computed by the last calculateAdjust call.
     */
    public int render(byte[] b, int videoWidth, int videoHeight,
                      boolean myVideo, int rotation,
                      int cameraType, float fr, PointF facePoint, float scale) {
        if (videoWidth == 0 || videoHeight == 0 || fr == 0) {
            return 0;
        }
        if (((GLSolidRectBoard) glBaseBoard).isDestroying) {
            return 0;
        }
        try {
            lock.lock();
            this.myVideo = myVideo;
            this.cameraType = cameraType;
            this.thin = fr;
            this.rotation = rotation;

            // Crop offsets are rounded down to a multiple of 4 pixels, for example 0.21875 * 641 =
            // 140.2 becomes 140. The halved chroma offsets then stay whole numbers.
            int adjustX = (int) (xAjust * videoWidth) / 4 * 4;
            int adjustY = (int) (yAjust * videoHeight) / 4 * 4;

            int newVideoWidth = videoWidth - 2 * adjustX;
            int newVideoHeight = videoHeight - 2 * adjustY;

            //根据人脸位置对窗口进行横向裁剪
            float faceNormalY;
            if (rotation == 3)
                faceNormalY = 1f - facePoint.y;
            else
                faceNormalY = facePoint.y;
            // Example: with faceCenterF 0.5 and a face at 0.7, the difference 0.2 is above 0.08,
            // so the center moves to 0.62. A face at 0.55 would leave it at 0.5.
            if (faceNormalY - faceCenterF > faceRangeTopF) {
                faceCenterF = faceNormalY - faceRangeTopF;
            } else if (faceNormalY - faceCenterF < (-1f) * faceRangeBottomF) {
                faceCenterF = faceNormalY + faceRangeBottomF;
            }

            int faceCenterX = (int) (faceCenterF * videoWidth);
            int xLow = faceCenterX - newVideoWidth / 2;
            int xHigh = faceCenterX + newVideoWidth / 2;
            // The crop window keeps its width but is pushed back inside the frame when the face is
            // near either edge.
            if (xLow < 0) {
                xLow = 0;
                xHigh = newVideoWidth;
            }
            if (xHigh > videoWidth) {
                xHigh = videoWidth;
                xLow = xHigh - newVideoWidth;
            }
            // newVideoWidth / 2 is rounded down on each side, so this recomputes the width from
            // the final bounds. It is an odd input width that is reduced by 1 here.
            newVideoWidth = xHigh - xLow;

            boolean flag = false;
            if (newVideoHeight != this.videoHeight || newVideoWidth != this.videoWidth) {
                this.videoHeight = newVideoHeight;
                this.videoWidth = newVideoWidth;
                flag = true;
            }


            calculateTextureCoordinates();
            try {
                reloadTextureCoordinatesBuffer();
            } catch (ParamIsNullException e) {
                return 0;
            } catch (Exception e) {
                return 0;
            }

            // The plane buffers are reallocated only when the cropped size changes or on the first
            // frame. Their sizes are width*height for Y and a quarter of that for U and V.
            if (flag || mUByteBuffer == null || mVByteBuffer == null) {
                mYByteBuffer = ByteBuffer.allocate(this.videoWidth * this.videoHeight);
                mUByteBuffer = ByteBuffer.allocate((this.videoWidth * this.videoHeight) >> 2);
                mVByteBuffer = ByteBuffer.allocate((this.videoWidth * this.videoHeight) >> 2);
            }

            if (mYByteBuffer != null) {
                mYByteBuffer.position(0);
                for (int i = adjustY; i < videoHeight - adjustY; ++i) {
                    // Copies each kept row, starting xLow bytes into the full-width source row.
                    mYByteBuffer.put(b, i * videoWidth + xLow, this.videoWidth);
                }
                mYByteBuffer.position(0);
            }


            mUByteBuffer.position(0);
            mVByteBuffer.position(0);
            if (yuvType == DEFAULT) {

                // Planar layout: U starts after the w*h Y bytes and V after a further w*h/4.
                // Chroma row i/2 begins at (i/2)*(w/2) = i*w/4, and i steps by 2 over the luma
                // rows.
                int UOffset1 = videoWidth * videoHeight;
                int UOffset2 = videoWidth * videoHeight / 4;

                for (int i = adjustY; i < videoHeight - adjustY; i += 2) {
                    mUByteBuffer.put(b, UOffset1 + i * videoWidth / 4 + xLow / 2, (this.videoWidth / 2) & ~3);
                    mVByteBuffer.put(b, UOffset1 + UOffset2 + i * videoWidth / 4 + xLow / 2, (this.videoWidth / 2) & ~3);
                }
            } else {//CAMERA
                // Interleaved layout: the chroma after the Y plane holds byte pairs stored V then
                // U. These are split into two full-frame planes before cropping.
                byte[] uBytes = new byte[videoWidth * videoHeight >> 2];
                byte[] vBytes = new byte[videoWidth * videoHeight >> 2];
                int index = 0;//交换UV
                for (int i = videoWidth * videoHeight; i < (videoWidth * videoHeight) * 3 / 2; i += 2) {
                    uBytes[index] = b[i + 1];//U
                    vBytes[index++] = b[i];//V
                }

                for (int i = adjustY; i < videoHeight - adjustY; i += 2) {
                    // This branch copies videoWidth / 2 bytes per row without the multiple-of-4
                    // rounding that the DEFAULT branch and the texture width in onDraw use.
                    mUByteBuffer.put(uBytes, i * videoWidth / 4 + xLow / 2, this.videoWidth / 2);
                    mVByteBuffer.put(vBytes, i * videoWidth / 4 + xLow / 2, this.videoWidth / 2);
                }
            }
            mUByteBuffer.position(0);
            mVByteBuffer.position(0);


            return 1;
        } finally {
            lock.unlock();
        }

    }


    /**
     * Returns null for an empty array, and otherwise whatever BitmapFactory decodes from all of
     * its bytes.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }


    /**
     * Coordinates are fractions of the frame. They are read on the next VoipImage render, where 0,
     * 0, 1, 1 blurs the whole frame and radius 0 turns blurring off.
     */
    public void setBlurRect(float x1, float y1, float x2, float y2, int blurRadius) {
        this.blurX1 = x1;
        this.blurX2 = x2;
        this.blurY1 = y1;
        this.blurY2 = y2;
        this.blurRadius = blurRadius;
    }


    public float getScale() {
        return scale;
    }

    /**
     * Besides rebuilding the coordinate buffer, the new scale affects cropping only from the next
     * calculateAdjust, which runs in the VoipImage render.
     */
    public void setScale(float scale) {
        this.scale = scale;
        calculateTextureCoordinates();
        try {
            reloadTextureCoordinatesBuffer();
        } catch (ParamIsNullException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getYuvType() {
        return yuvType;
    }

    public void setYuvType(int yuvType) {
        this.yuvType = yuvType;
    }

    /**
     * Takes the texture id from getTexture right away. If that id is 0, onDraw uploads the stored
     * bitmap on the GL thread.
     */
    public void loadMaskTexture(BitmapData bitmap) {
        this.mask = bitmap;
        maskTexture = getTexture(bitmap).id;
    }


    /**
     * Sets the has_video value onDraw sends to the shader, unless no frame has been copied yet.
     */
    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    /**
     * Quarter-turn angles accepted by rotateTextureCoordinates.
     */
    public enum RotateAngle {
        A90, A180, A270
    }

}
