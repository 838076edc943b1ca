/*
 * Forwards each intent WeChat sends to SocialNetworkHelper, with this screen as event handler,
 * then finishes at once. Only a login answer goes further: onResp reports success to
 * loginedProcess and, on success, passes the auth code along.
 */
package cn.v5.wzpwapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.v5.peiwan.base.AppConfig;
import cn.v5.peiwan.base.SocialNetworkHelper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat answers the app's requests to (the application id's wxapi.WXEntryActivity): it
 * hands the answer to SocialNetworkHelper, and a login's code on to the app's login.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocialNetworkHelper.getInstance().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the newest one.
        setIntent(intent);
        SocialNetworkHelper.getInstance().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("Peiwan", "WXEntryActivity onResp: type " + resp.getType() + ", errCode " + resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            // Any errCode other than ERR_OK is a failure, and then null is passed instead of a
            // code; share answers are not SendAuth responses and never reach this branch.
            boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
            SocialNetworkHelper.getInstance().loginedProcess(ok, AppConfig.WECHAT, ok ? ((SendAuth.Resp) resp).code : null);
        }
    }
}
