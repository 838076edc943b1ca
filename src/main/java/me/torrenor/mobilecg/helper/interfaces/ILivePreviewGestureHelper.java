/*
 * Contract for a touch helper: setters supply two sizes, a container rectangle, a non-null GL
 * target frame and a callback, and onTouchEvent takes each raw MotionEvent.
 */
package me.torrenor.mobilecg.helper.interfaces;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import me.torrenor.mobilecg.gameengine.opengl.GLBaseFrame;
import me.torrenor.mobilecg.helper.LivePreviewGestureHelper;

public interface ILivePreviewGestureHelper {

    void setCorrectWidth(int correctWidth);

    void setCorrectHeight(int correctHeight);

    void setContainerRect(Rect containerRect);

    void setTargetFrame(@NonNull GLBaseFrame targetFrame);

    void setCallBack(LivePreviewGestureHelper.CallBack callBack);

    void onTouchEvent(MotionEvent event);
}
