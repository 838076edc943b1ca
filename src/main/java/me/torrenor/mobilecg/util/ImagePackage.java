/*
 * Turns decoded video frames into bitmaps, then scales and rotates them, keeping its byte buffers
 * and bitmaps between calls so frames of a steady size allocate nothing new.
 * getBitmapFromVoipImage sizes the buffers and hands them with sourceBitmap to the VoIP manager.
 * createBitmap reads that sourceBitmap, so it must be called second. Each getInstance_ call builds
 * a separate object with its own buffers.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipImage;

public class ImagePackage {
    Context context;
    Matrix matrix = new Matrix();
    RectF sourceRect = new RectF();
    RectF targetRect = new RectF();
    byte[] yuv;
    byte[] rgb565;
    Bitmap sourceBitmap;
    Bitmap targetBitmap;

    IImageUtils imageUtils;
    IVoipAndroidManager voipAndroidManager;

    private ImagePackage(Context context) {
        this.context = context;
        init();
    }

    public static ImagePackage getInstance_(Context context){
        return new ImagePackage(context);
    }

    void init(){
        voipAndroidManager = VoipAndroidManager.getInstance_(context);
        imageUtils = ImageUtils.getInstance_(context);
    }

    //缓冲区和位图尺寸不变时复用
    public Bitmap getBitmapFromVoipImage(VoipImage out) {
        // The 3/2 factor fits a full-size luma plane plus two quarter-size chroma planes: a
        // 640x480 frame needs 640*480*3/2 = 460800 bytes.
        if (yuv == null || yuv.length != out.width * out.height * 3 / 2) {
            yuv = new byte[out.width * out.height * 3 / 2];
        }

        // RGB_565 uses two bytes per pixel, so a 640x480 frame needs 614400 bytes.
        if (rgb565 == null || rgb565.length != out.width * out.height * 2) {
            rgb565 = new byte[out.width * out.height * 2];
        }

        if (sourceBitmap == null || sourceBitmap.getWidth() != out.width || sourceBitmap.getHeight() != out.height
                || !sourceBitmap.getConfig().equals(Bitmap.Config.RGB_565)) {
            sourceBitmap = Bitmap.createBitmap(out.width, out.height, Bitmap.Config.RGB_565);
        }

        Bitmap bitmap = voipAndroidManager.createBitmapWithVoipImage(out, yuv, rgb565, sourceBitmap);
        return bitmap;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public Bitmap createBitmap(float w,float h,float rotationDegrees){
        //sanity check
        if (sourceBitmap==null) {
            return null;
        }
        int oldWidth = sourceBitmap.getWidth();
        int oldHeight = sourceBitmap.getHeight();
        // These factors stretch the source to w by h before any rotation: a 640x480 source with
        // w=480 and h=640 gives 0.75 and about 1.333.
        float scaleX = w / oldWidth;
        float scaleY = h / oldHeight;
        matrix.reset();
        //先scale后rotate,因为scale和rotate 乘的顺序不同，结果不同
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(rotationDegrees);

        sourceRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        targetRect.set(0, 0, w, h);
        // mapRect writes the bounding box of the scaled, rotated source into targetRect, so the
        // output size follows the rotation. Continuing the example at 90 degrees, the scaled
        // 480x640 rect becomes a 640x480 box.
        matrix.mapRect(targetRect, sourceRect);
        int newWidth = Math.round(targetRect.width());
        int newHeight = Math.round(targetRect.height());

        // targetBitmap is rebuilt only when its size or RGB_565 config differs, so calls of equal
        // size hand the same object to imageUtils.
        if (targetBitmap==null || targetBitmap.getWidth()!=newWidth
                || targetBitmap.getHeight()!=newHeight || !targetBitmap.getConfig().equals(Bitmap.Config.RGB_565)) {
            targetBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
        }
        return imageUtils.createBitmap(sourceBitmap,targetBitmap,0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
    }
}
