/*
 * Keeps the page above the soft keyboard in fullscreen windows. attach takes the first child of
 * the content frame and registers this object as its global layout listener. On each layout pass,
 * the visible window height is compared with the root height, and the child's layout height is set
 * to the visible height or back to MATCH_PARENT.
 */
package com.evmeto.gamesdk.h5.payment;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏窗口中软键盘不会缩小页面 (adjustResize无效), 输入框会被键盘遮住:
 * 这里按窗口可见区域的高度调整页面的高度, 让WebView始终在键盘上方
 */
public final class SoftKeyboardResizer implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View childOfContent;
    private final ViewGroup.LayoutParams childParams;
    private int usableHeightPrevious;

    public static void attach(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Does nothing if the content frame has no child yet, so it must be called after
        // setContentView.
        if (content != null && content.getChildCount() > 0) {
            // The instance is not stored. The view tree observer keeps it alive as a listener.
            new SoftKeyboardResizer(content.getChildAt(0));
        }
    }

    private SoftKeyboardResizer(View childOfContent) {
        this.childOfContent = childOfContent;
        this.childParams = childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        // Example: root height 1920 and visible frame 1100 give a keyboard height of 820. That is
        // more than 1920/4 = 480, so the child is set to 1100. A visible frame of 1920 gives 0,
        // which restores MATCH_PARENT.
        int usableHeightNow = visible.bottom - visible.top;
        // The guard stops repeated work, because requestLayout triggers another global layout
        // pass. A zero height, seen before the window is measured, is ignored.
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            int fullHeight = childOfContent.getRootView().getHeight();
            int keyboardHeight = fullHeight - usableHeightNow;
            if (keyboardHeight > fullHeight / 4) {
                // 键盘弹出
                childParams.height = usableHeightNow;
            } else {
                // 键盘收起
                childParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // childParams is the view's own LayoutParams object, so changing its height and
            // requesting layout applies the change.
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
