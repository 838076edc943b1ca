/*
 * Click and long-click callbacks that receive the item position and its view.
 */
package me.torrenor.mobilecg.listener;

import android.view.View;

public interface ItemViewListener {

    void onClick(int position, View view);

    void onLongClick(int position, View view);
}
