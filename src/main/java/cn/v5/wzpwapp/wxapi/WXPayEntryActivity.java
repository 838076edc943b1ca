/*
 * Receives the payment answer from the WeChat SDK when WeChat opens this screen. It never shows
 * anything: on both first launch and relaunch it hands the intent to SocialNetworkHelper and
 * closes. Pay answers that reach onResp are turned into a success flag for paymentProcess.
 */
package cn.v5.wzpwapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.v5.peiwan.base.AppConfig;
import cn.v5.peiwan.base.SocialNetworkHelper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat Pay answers a payment to (the application id's wxapi.WXPayEntryActivity): it
 * hands the answer to SocialNetworkHelper, which tells whether the payment went through.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives SocialNetworkHelper the launching intent and this IWXAPIEventHandler, then closes
        // at once.
        SocialNetworkHelper.getInstance().handleWechatPay(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent() returns this answer rather than the
        // first launch intent.
        setIntent(intent);
        SocialNetworkHelper.getInstance().handleWechatPay(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("Peiwan", "WXPayEntryActivity onResp: errCode " + resp.errCode);
        // Only pay answers reach paymentProcess. Answers of any other type are only logged.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Success means exactly ERR_OK. Every other errCode, including a user cancel, is
            // reported as a failure.
            SocialNetworkHelper.getInstance().paymentProcess(resp.errCode == BaseResp.ErrCode.ERR_OK, AppConfig.WECHAT);
        }
    }
}
