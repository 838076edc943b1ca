/*
 * Window settings that a WebPage returns from createParams and that bind applies: orientation,
 * window width and height, and gravity.
 */
package com.evmeto.gamesdk.h5.cashier;

import android.view.Gravity;
import android.view.ViewGroup;

public final class PageParams {
    /**
     * bind compares both sizes against this value to decide whether to use the dark full-screen
     * background.
     */
    protected static int AUTO_SIZE = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * 横竖屏
     */
    protected boolean portrait;
    /**
     * 窗口大小
     * 默认MATCH_PARENT
     */
    protected int width = AUTO_SIZE;
    protected int height = AUTO_SIZE;
    /**
     * 窗口位置
     * 默认居中
     */
    protected int gravity = Gravity.CENTER;

    protected PageParams() {}
}
