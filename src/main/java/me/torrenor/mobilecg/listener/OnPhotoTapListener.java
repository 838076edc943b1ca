/*
 * Single callback receiving the tapped view and the tap's x and y coordinates.
 */
package me.torrenor.mobilecg.listener;

import android.view.View;

public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
