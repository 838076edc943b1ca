/*
 * Turns the SDK's system callbacks into a login result on the shared VCloudHelper instance.
 * Message-service connect and login success report true to loginVCloudResult, while disconnect and
 * login failure report false. A kick-off is only logged and changes nothing.
 */
package cn.v5.peiwan.base;

import android.util.Log;

import me.torrenor.mobilecg.sdk.CGSDKClient;

class VCloudSystemListener implements CGSDKClient.SystemListener {

    @Override
    public void onKickOff(boolean b) {
        Log.w("Peiwan", "SystemListener -> onKickOff() called with: b = [" + b + "]");
    }

    @Override
    public void onMessageServiceNetConnected() {
        Log.w("Peiwan", "SystemListener -> message service connected");
        VCloudHelper.getInstance().loginVCloudResult(true);
    }

    @Override
    public void onMessageServiceNetDisconnected() {
        Log.w("Peiwan", "SystemListener -> torreNor server disconnect");
        VCloudHelper.getInstance().loginVCloudResult(false);
    }

    @Override
    public void onMessageServiceLoginFailed(int i) {
        Log.w("Peiwan", "SystemListener -> onMessageServiceLoginFailed() called with: i = [" + i + "]");
        VCloudHelper.getInstance().loginVCloudResult(false);
    }

    @Override
    public void onMessageServiceLoginSuccess() {
        Log.d("Peiwan", "SystemListener -> onMessageServiceLoginSuccess() called");
        VCloudHelper.getInstance().loginVCloudResult(true);
    }
}
