/*
 * Declares one method that takes a touch event and returns a boolean result.
 */
package me.torrenor.mobilecg.helper.interfaces;

import android.view.MotionEvent;

public interface ILiveVideoHelper {

    boolean processTouchEvent(MotionEvent event);


}
