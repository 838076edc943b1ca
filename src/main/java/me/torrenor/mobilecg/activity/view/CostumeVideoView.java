/*
 * Holds the latest video frame as a bitmap, together with flags for texture2, back and update, in
 * a custom View. showImage swaps in a new frame and requests a redraw with postInvalidate, setting
 * update when the frame size changes. setBack drops the current frame and also sets update.
 * calculateAdjust computes how many pixels to crop on each side so a frame fills a view of another
 * aspect ratio.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import me.torrenor.mobilecg.activity.view.interfaces.ICostumeVideoView;
import me.torrenor.mobilecg.util.Utils;

public class CostumeVideoView extends View implements ICostumeVideoView{

    Rect srcRect=new Rect(),dstRect=new Rect();
    Paint paint=new Paint();
    Bitmap video;
    Bitmap bmp;
    Rect videoRect;
    boolean texture2;
    Canvas maskVideoCanvas=new Canvas();

    protected PorterDuffXfermode xfermodeSrcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    protected PorterDuffXfermode xfermodeSrc = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    Point adjust;
    byte[] rgb565,yuv;

    public CostumeVideoView(Context context) {
        super(context);
    }

    public CostumeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CostumeVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static CostumeVideoView build(Context context) {
        CostumeVideoView _this = new CostumeVideoView(context);
        _this.onFinishInflate();
        return _this;
    }

    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public static  CostumeVideoView build(Context context, AttributeSet attrs) {
        CostumeVideoView _this = new  CostumeVideoView(context, attrs);
        _this.onFinishInflate();
        return _this;
    }

    public static  CostumeVideoView build(Context context, AttributeSet attrs,
                                                    int defStyle) {
        CostumeVideoView _this = new  CostumeVideoView(context, attrs, defStyle);
        _this.onFinishInflate();
        return _this;
    }

    void clear(){
        video=null;
    }

    /**
     * The update flag is set only when both the old and new frames exist and differ in width or
     * height. A null image clears the frame. postInvalidate lets this be called off the UI thread.
     */
    public void showImage(final Bitmap image) {

        Bitmap tmpVideo = video;
        if(tmpVideo!=null&&image!=null){
            if(tmpVideo.getWidth()!=image.getWidth()||tmpVideo.getHeight()!=image.getHeight()){
                update();
            }
        }

        video=image;
        postInvalidate();
    }

    /**
     * Set by update(), by a frame-size change in showImage and by setBack; nothing shown here
     * clears it.
     */
    boolean update=false;

    @NonNull
    protected Point calculateAdjust(int videoWidth, int videoHeight, int w, int h, int rotate) {
        Utils.debugFormat("CostumeVideoView calculateAdjust srcWidth:%d,srcHeight:%d,dstWidth:%d,dstHeight:%d",videoWidth,videoHeight,w,h);
        float	xAjust=0,yAjust=0;
        if(videoWidth>0) {
            if (videoWidth / (float) videoHeight > w / (float) h) {
                xAjust = (float) ((videoWidth - w * 1f * videoHeight / h) / videoWidth / 2f);
            } else {
                yAjust = (float) ((videoHeight - h * 1f * videoWidth / w) / videoHeight / 2f);
            }
        }
        return new Point((int)(videoWidth*xAjust),(int)(videoHeight*yAjust));
    }

    public boolean isTexture2() {
        return texture2;
    }

    public ICostumeVideoView setTexture2(boolean texture2) {
        this.texture2 = texture2;
        return this;
    }

    public void update() {
        update=true;
    }


    boolean back=false;

    public boolean isBack() {
        return back;
    }

    /**
     * Clearing the frame and setting update makes the next frame after the switch be handled as a
     * fresh one.
     */
    public void setBack(boolean back) {
        this.back = back;
        video = null;
        update();
    }
}
