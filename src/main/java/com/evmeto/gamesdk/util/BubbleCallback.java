/*
 * Handles the response for the bubble position. From the returned PosBean it picks the first entry
 * whose id is not yet in the persisted "expose_bubbles" set. It shows that entry as a left-aligned
 * dialog with a looping two-frame animation, then records its id so a later response skips it. The
 * Activity given at construction is used to read and write that set and for the action button,
 * while the dialog is built with the SDK-wide context. Errors are only logged.
 */
package com.evmeto.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;

import com.evmeto.gamesdk.DouyuGameSdk;
import com.evmeto.gamesdk.bean.DetailBean;
import com.evmeto.gamesdk.bean.JsonBean;
import com.evmeto.gamesdk.bean.PosBean;
import com.evmeto.gamesdk.http.ResponseCallback;
import com.evmeto.gamesdk.view.DialogBuilder;
import com.evmeto.gamesdk.view.DialogView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class BubbleCallback implements ResponseCallback {

    @Override
    public final void onSuccess(JsonBean bean) {
        // The cast expects a PosBean response; a null bean passes through, and findBubble then
        // returns null.
        PosBean posBean = (PosBean) bean;
        DetailBean exposeDetail = findBubble(activity, posBean);
        SdkUtils.logDebug(PopupManager.TAG, "requestBubble exposeDetail:" + exposeDetail);
        if (exposeDetail != null) {
            showBubble(activity, exposeDetail);
            saveExposedBubble(activity, exposeDetail);
        }
    }

    @Override
    public final void onError(String code, String msg) {
        SdkUtils.logError(PopupManager.TAG, "onError code:" + code + " msg:" + msg);
    }

    /**
     * 找出需要显示的气泡信息
     */
    private static DetailBean findBubble(Context context, PosBean posBean) {
        // Only position id "1" is treated as bubble data; any other id yields null.
        if (posBean != null && "1".equals(posBean.getPosId())) { // 气泡
            List<DetailBean> details = posBean.getDetails();
            if (details != null && details.size() > 0) {
                Set<String> exposeBubbles = SpUtils.getStringSet2(context, "expose_bubbles");
                // With nothing recorded yet, the first entry is chosen at once. Example: entries
                // a, b, c with stored set {a} returns b; stored {a, b, c} returns null.
                if (exposeBubbles == null || exposeBubbles.size() == 0) {
                    return details.get(0);
                }
                for (DetailBean detail : details) {
                    if (!exposeBubbles.contains(detail.getId())) {
                        return detail;
                    }
                }
            }
        }
        return null;
    }

    private static void showBubble(final Activity activity, final DetailBean exposeDetail) {
        Context context = DouyuGameSdk.getInstance().getContext();
        if (context != null) {
            AnimationDrawable drawable = new AnimationDrawable();
            drawable.addFrame(context.getResources().getDrawable(DrawableRes.msg1), 200);
            drawable.addFrame(context.getResources().getDrawable(DrawableRes.msg2), 200);
            // Frames alternate every 200 ms and repeat, since setOneShot is false.
            drawable.setOneShot(false);
            // 弹窗
            final DialogView dialogView = new DialogView(context);
            View bubbleView = new DialogBuilder()
                    .setImageDrawable(drawable)
                    .setTitle(exposeDetail.getMtTitle())
                    .setImageUrl(exposeDetail.getMtImg())
                    .setContent(exposeDetail.getMtContent())
                    .setSecondaryButton("关闭", new CloseClickListener(dialogView))
                    .setNegativeButton(exposeDetail.getMtBtnTxt(), new ActivityCloseClickListener(dialogView, activity, exposeDetail))
                    .build(context);
            dialogView.show(bubbleView, Gravity.LEFT);
        }
    }

    private static void saveExposedBubble(Context context, DetailBean exposeDetail) {
        Set<String> exposeBubbles = SpUtils.getStringSet2(context, "expose_bubbles");
        if (exposeBubbles == null) {
            exposeBubbles = new HashSet<>();
        }
        // Once the stored set holds more than 200 ids it is emptied before the new id is added, so
        // 201 stored ids become 1.
        if (exposeBubbles.size() > 200) {
            SdkUtils.logDebug(PopupManager.TAG, "requestBubble exposeBubbles > 200, need clear");
            exposeBubbles.clear();
        }
        exposeBubbles.add(exposeDetail.getId());
        if (context != null) {
            context.getSharedPreferences("douyusdk", Context.MODE_PRIVATE)
                    .edit()
                    .putStringSet("expose_bubbles", exposeBubbles)
                    .commit();
        }
    }

    BubbleCallback(Activity activity) {
        this.activity = activity;
    }

    final Activity activity;

}
