/*
 * Shows one view at a time in its own window through the WindowManager, placed by the caller's
 * gravity, sized to its content, and dimming what lies behind it to half strength. The view stays
 * until dismiss removes it, and show calls dismiss first, so contentView is always the only view
 * this object has added.
 */
package com.evmeto.gamesdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 弹窗: 一个加在窗口管理器上的视图. 用Activity创建时属于该Activity的窗口,
 * 用Application创建时是悬浮窗 (可在任一界面上显示).
 */
public class DialogView {

    private final Context context;
    private final WindowManager windowManager;
    private View contentView;

    public DialogView(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 显示内容, 已显示时先移除之前的内容
     */
    public void show(View view, int gravity) {
        // Removing first keeps contentView pointing at the single added view; without it a second
        // show would leave the earlier window attached and no longer tracked.
        dismiss();
        int type;
        // An Activity context gives a window tied to that activity; any other context needs an
        // overlay type, which on Android 8 and later is TYPE_APPLICATION_OVERLAY.
        if (context instanceof Activity) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.dimAmount = 0.5f;
        contentView = view;
        windowManager.addView(view, params);
    }

    public void dismiss() {
        if (contentView != null) {
            try {
                // removeView throws if the view is no longer attached, for example after its
                // activity's window has gone; the error is only logged and the field is still
                // cleared.
                windowManager.removeView(contentView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            contentView = null;
        }
    }
}
