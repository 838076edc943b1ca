/*
 * Coordinates promotional popups: it requests the splash, exit and bubble positions through
 * DouyuApi.getPopularize with position ids 2, 4 and 1, and each response goes to its own callback
 * class. The exit response is cached in exitDetail, so requestExitPos must complete before
 * showExitDialog can show promotional content; without it a plain confirmation is shown.
 * getSplashBitmap reads the image SplashCallback caches on disk. performDetailAction maps an
 * entry's button action to a live start, a client launch, a deep link or an in-app web page.
 */
package com.evmeto.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.evmeto.gamesdk.DouyuCallback;
import com.evmeto.gamesdk.DouyuSdkParams;
import com.evmeto.gamesdk.bean.DetailBean;
import com.evmeto.gamesdk.h5.DouyuWebActivity;
import com.evmeto.gamesdk.h5.cashier.UrlPage;
import com.evmeto.gamesdk.http.DouyuApi;
import com.evmeto.gamesdk.view.DialogBuilder;
import com.evmeto.gamesdk.view.DialogView;
import com.evmeto.livesdk.DouyuLiveSdk;

import java.io.File;

/**
 * 弹窗管理类
 */
public class PopupManager {

    /**
     * Prefers the cached file filesDir/douyusdk/splash.jpg; a missing or undecodable file falls
     * back to the bundled drawable chosen by orientation. Returns null when context is null.
     */
    public static Bitmap getSplashBitmap(Context context) {
        Bitmap bitmap = null;
        if (context != null) {
            File file = new File(new File(context.getFilesDir(), "douyusdk"), "splash.jpg");
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            if (bitmap == null) {
                int splashDrawable = DrawableRes.splashLand;
                // Landscape is the default; any orientation other than portrait, including
                // undefined, uses the landscape image.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    splashDrawable = DrawableRes.splashPort;
                }
                BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(splashDrawable);
                bitmap = drawable.getBitmap();
            }
        }
        return bitmap;
    }

    /**
     * 请求开屏广告接口
     */
    public final void requestSplash(final Context context) {
        SdkUtils.logDebug(TAG, "requestSplash");
        DouyuApi.getInstance().getPopularize(context, 2, new SplashCallback(PopupManager.this, context));
    }

    /**
     * 请求退出弹窗接口
     */
    public final void requestExitPos(final Context context) {
        SdkUtils.logDebug(TAG, "requestExitPos");
        // The callback writes its result into this instance's exitDetail.
        DouyuApi.getInstance().getPopularize(context, 4, new ExitPosCallback(PopupManager.this));
    }

    /**
     * 请求气泡接口
     */
    public static void requestBubble(final Activity activity) {
        DouyuApi.getInstance().getPopularize(activity, 1, new BubbleCallback(activity));
    }

    /**
     * 退出弹窗
     */
    public final void showExitDialog(final Activity activity, final DouyuCallback callback) {
        final DialogView dialogView = new DialogView(activity);
        // The positive and secondary buttons share the same exit listener, so either one exits.
        DialogBuilder dialogBuilder = new DialogBuilder()
                .setPositiveButton("退出", new StopLiveClickListener(PopupManager.this, dialogView, activity, callback))
                .setNegativeButton("取消", new CancelExitClickListener(PopupManager.this, dialogView, callback))
                .setSecondaryButton("退出", new StopLiveClickListener(PopupManager.this, dialogView, activity, callback));
        // 解析弹窗数据
        if (exitDetail != null) {
            String mtTitle = exitDetail.getMtTitle();
            String mtImg = exitDetail.getMtImg();
            String mtContent = exitDetail.getMtContent();
            String mtBtnTxt = exitDetail.getMtBtnTxt();
            // 设置弹窗数据
            dialogBuilder.setTitle(mtTitle)
                    .setImageUrl(mtImg)
                    .setContent(mtContent)
                    .setActionButton(mtBtnTxt, new CloseWithActivityClickListener(PopupManager.this, dialogView, activity));
        } else {
            // Without a cached exit entry, the dialog shows only this confirmation text with the
            // exit and cancel buttons.
            dialogBuilder.setContent("是否确定退出");
        }
        dialogView.show(dialogBuilder.build(activity), Gravity.CENTER);
    }

    /**
     * 打开直播客户端
     */
    private static void startDouyuApp(Context context, Intent intent) {
        // 客户端未安装或版本过低时引导下载
        boolean installed = SdkUtils.isPackageInstalled(context, "air.tv.douyu.android", 10249000);
        // The install check takes the client package and a minimum version code; below that
        // version the user is sent to a download page with the app id in the query.
        if (!installed) {
            Toast.makeText(context, "请下载安装最新星河客户端", Toast.LENGTH_LONG).show();
            String appId = SdkUtils.getAppId2();
            try {
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.addCategory(Intent.CATEGORY_BROWSABLE);
                intent2.setData(Uri.parse("https://www.streamhub.example/client/mobile?appid=" + appId));
                context.startActivity(intent2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null intent, which getLaunchIntentForPackage can return, is skipped without
            // notice.
            if (intent != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    SdkUtils.logError(TAG, "startDouyuApp No Activity found to handle Intent");
                }
            }
        }
    }

    /**
     * 按弹窗按钮动作类型执行跳转
     */
    static void performDetailAction(Activity activity, DetailBean detail) {
        int action;
        try {
            // Missing or unparsable action text falls back to 0, which takes the default web-page
            // branch. Example: "8" opens the target URI through the client, and "abc" opens the
            // target in the web page.
            action = Integer.valueOf(detail.getMtBtnAction());
        } catch (Exception e) {
            e.printStackTrace();
            action = 0;
        }
        switch (action) {
            case 1:
                DouyuLiveSdk.getInstance().startLive(activity, SdkUtils.getAppId2());
                break;
            case 7:
                // Action 7 launches the client by its launch intent; startDouyuApp checks the
                // install first.
                startDouyuApp(activity, activity.getPackageManager().getLaunchIntentForPackage("air.tv.douyu.android"));
                break;
            case 8: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(detail.getMtBtnTarget()));
                startDouyuApp(activity, intent);
                break;
            }
            default:
                DouyuWebActivity.start(activity, UrlPage.class, new DouyuSdkParams().put("url", detail.getMtBtnTarget()));
                break;
        }
    }

    /** 退出弹窗数据 */
    DetailBean exitDetail;

    /**
     * Shared log tag used by the callback classes in this package.
     */
    static final String TAG = PopupManager.class.getSimpleName();

}
