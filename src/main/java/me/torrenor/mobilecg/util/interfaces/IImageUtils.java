/*
 * Declares bitmap and raw-frame helpers: loading, saving, resizing, cropping, rotating, blurring
 * and rounding Bitmaps, and rotating, mirroring and cropping YUV data held in arrays. Several
 * operations come as overloads that differ by source type (String path, File or Bitmap) or by
 * extra flags. Other members return sizes as Point, build a Fresco ImagePipelineConfig, or convert
 * a file into the VoIP library's VoipImage.
 */
package me.torrenor.mobilecg.util.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;

import me.torrenor.voip.VoipImage;

public interface IImageUtils {
    void saveBitmap(String filePath, Bitmap bitmap, Bitmap.CompressFormat compressFormat);

    public Bitmap resizeDownAndCropCenter(Bitmap bitmap, int sideLength, boolean desiredConfig);

    public Bitmap resizeDownBySideLength(Bitmap bitmap, int sideLength, boolean desiredConfig);

    public String getImageMD5(String remotePath);

    public int isRotatedImage(String imagePath);

    /**
     * Hands its result to a BitmapSetter together with a String, while the overload below returns
     * the Bitmap directly.
     */
    void getBitmapFromLocal(String path, int scaleSize, int quality, BitmapSetter bitmapSetter);

    Bitmap getBitmapFromLocal(String path, int scaleSize, int quality);

    void getBitmapByUrl(String url, int scaleSize, int quality, BitmapSetter bitmapSetter);


    /**
     * Same as the String-path saveBitmap but takes a File.
     */
    void saveBitmap(File targetFilePath, Bitmap bitmap, Bitmap.CompressFormat compressFormat);


    Point getImageSize(String filePath);

    /**
     * Receiver for the void bitmap loaders; it is given a String and the Bitmap.
     */
    interface BitmapSetter {
        void setBitmap(String dest, Bitmap bitmap);
    }

    /**
     * Returns a Point computed from two limits and a source width and height.
     */
    Point getSuitableSize(int maxMaxSize, int maxMinSize, int srcWidth, int srcHeight);

    Bitmap resizeBitmap(String sourcePath, int maxSize);

    public Bitmap resizeBitmap(Bitmap sourcBitmap, int maxSize, int format);

    String compress(String sourcePath, int quality);

    Point getScaledSize(String imagePath, int maxLongerLength);

    Point getScaledSize(int srcWidth, int srcHeight, int maxLongerLength);

    void destroyBackgroundResource(View view);

    Bitmap createBitmap(Bitmap source, Bitmap mask, int width, int height,
                        int orient,
                        int maskX, Matrix matrix, boolean maxSize);


    /**
     * Raw frames are byte arrays sized by the w and h arguments; rotateYUV and cropYuv also take a
     * destination array.
     */
    byte[] rotateYUV(byte[] yuv, byte[] dest, int w, int h, int angle);

    Bitmap rotateBitmap(Bitmap bitmap, int bright, boolean upperCase);

    int[] rotate270AndMirror(int[] yuv, int[] y, int w, int h);

    Bitmap rotate270AndMirrorBitmap(Bitmap source, Bitmap dest);

    /**
     * Works on int arrays, unlike the byte-array YUV methods.
     */
    int[] rotate90(int[] src, int[] dest, int w, int h);

    byte[] mirrorYuv(byte[] yuv, int w, int h);


    byte[] getBitmapData(Bitmap bitmap);

    byte[] getYuv420SP(Bitmap bitmap);

    VoipImage convertImageToVoipImage(String filename);

    Bitmap getCombinedAvatarBitmap(String filename);

    /**
     * The noMemoryCache flag is passed with the Context.
     */
    ImagePipelineConfig getImagePipelineConfig(Context pContext, boolean noMemoryCache);

    public void setBackgroundResBitmap(View view, int resId);

    public void setBackgroundResShape(View view, int resId);

    public void releaseDrawable(Drawable drawable);

    String getFrescoImageCacheFileName(String url);

    void cropYuv(byte[] rawData, byte[] dstData, final int rawWidth, final int rawHeight, final int startX, final int startY, final int width, final int height);

    Bitmap resizeBitmapByScale(Bitmap bitmap, float mScale, boolean maxLongerLength);

    /**
     * First of three blur overloads: the later ones add a resize flag, then an explicit width and
     * height.
     */
    Bitmap getGaussBlurBitmap(final Bitmap bitmap, boolean custom_sampling, final int radius, boolean adjust);

    Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels, int w, float h);


    Bitmap getGaussBlurBitmap(Bitmap bitmap, boolean custom_sampling, final int radius, boolean adjust, boolean resize);

    Bitmap cropBitmap(Bitmap bitmap, int wh, int dp, boolean keepConfig);

    Bitmap getSquareBitmap(Bitmap bitmap);

    Bitmap centerCropBitmap(Bitmap bitmap);

    Bitmap getCircleBitmap(Bitmap bitmap, int pixels);

    Bitmap getGaussBlurBitmap(Bitmap bitmap, int width, int height, final int radius, boolean custom_sampling, boolean adjust, boolean resize);
}
