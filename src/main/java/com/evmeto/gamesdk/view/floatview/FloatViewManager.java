/*
 * Keeps one process-wide floating button. show builds a 48 dp ball image in an overlay window at
 * the top-left of the screen and makes a tap open the given URL in the SDK's web page; hide
 * removes it. show calls hide first, so only one ball exists at a time, and both methods share the
 * single instance's windowManager and floatView fields.
 */
package com.evmeto.gamesdk.view.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evmeto.gamesdk.DouyuSdkParams;
import com.evmeto.gamesdk.h5.DouyuWebActivity;
import com.evmeto.gamesdk.h5.cashier.UrlPage;
import com.evmeto.gamesdk.util.DrawableRes;
import com.evmeto.gamesdk.util.SdkUtils;

/**
 * 悬浮球: 登录后按服务器的开关显示在游戏界面左上方, 点击打开开关接口给出的页面
 */
public final class FloatViewManager {
    private static final String TAG = FloatViewManager.class.getSimpleName();

    private static final FloatViewManager instance = new FloatViewManager();

    private WindowManager windowManager;
    private View floatView;

    public static FloatViewManager getInstance() {
        return instance;
    }

    private FloatViewManager() {
    }

    public void show(Context context, final String url) {
        SdkUtils.logDebug(TAG, "show url:" + url);
        hide();
        // With the application context, neither the view nor the click listener holds an activity,
        // and the ball can stay shown whichever screen of the app is in front.
        final Context appContext = context.getApplicationContext();
        ImageView ball = new ImageView(appContext);
        ball.setImageResource(DrawableRes.floatLight);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is passed to UrlPage under the key "url".
                DouyuWebActivity.start(appContext, UrlPage.class, new DouyuSdkParams().put("url", url));
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                (int) SdkUtils.dpToPx(48), (int) SdkUtils.dpToPx(48),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(ball, params);
        floatView = ball;
    }

    public void hide() {
        SdkUtils.logDebug(TAG, "hide");
        if (floatView != null) {
            try {
                // removeView throws if the window was already removed elsewhere; the field is
                // cleared regardless, so a later show starts fresh.
                windowManager.removeView(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            floatView = null;
        }
    }
}
