/*
 * Receives the exit-dialog position response and stores its first entry on the PopupManager, where
 * showExitDialog later reads it; errors are only logged and leave any earlier entry in place.
 */
package com.evmeto.gamesdk.util;

import com.evmeto.gamesdk.bean.DetailBean;
import com.evmeto.gamesdk.bean.JsonBean;
import com.evmeto.gamesdk.bean.PosBean;
import com.evmeto.gamesdk.http.ResponseCallback;

import java.util.List;

final class ExitPosCallback implements ResponseCallback {

    @Override
    public final void onSuccess(JsonBean bean) {
        PosBean posBean = (PosBean) bean;
        SdkUtils.logDebug(PopupManager.TAG, "requestExitPos http onSuccess");
        // Only position id "4" is accepted; an empty or missing details list also keeps the
        // previous exitDetail.
        if (posBean != null && "4".equals(posBean.getPosId())) {
            List<DetailBean> exitDetails = posBean.getDetails();
            if (exitDetails != null && exitDetails.size() > 0) {
                manager.exitDetail = exitDetails.get(0);
            }
        }
    }

    @Override
    public final void onError(String code, String msg) {
        SdkUtils.logError(PopupManager.TAG, "requestExitPos onError code:" + code + " msg:" + msg);
    }

    ExitPosCallback(PopupManager manager) {
        this.manager = manager;
    }

    final PopupManager manager;

}
