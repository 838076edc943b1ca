/*
 * A transparent login relay. start() opens this activity, which opens AuthPage for a result. The
 * returned code is exchanged through DouyuApi.login, the tokens are saved, and the outcome goes
 * either to DouyuGameSdk.onLoginSuccess or to CallbackManager.onLoginError. Every branch that
 * handles the auth result finishes the activity. The game's login callback must already be
 * registered with CallbackManager, as DouyuGameSdk.login and checkLoginState do.
 */
package com.evmeto.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmeto.gamesdk.bean.JsonBean;
import com.evmeto.gamesdk.bean.LoginBean;
import com.evmeto.gamesdk.h5.DouyuWebActivity;
import com.evmeto.gamesdk.h5.cashier.AuthPage;
import com.evmeto.gamesdk.http.DouyuApi;
import com.evmeto.gamesdk.http.ResponseCallback;
import com.evmeto.gamesdk.util.CallbackManager;
import com.evmeto.gamesdk.util.SdkUtils;

/**
 * 透明的登录中转页: 打开授权页 (AuthPage), 用返回的code换取登录口令并保存, 然后回调登录结果
 */
public class AuthProxyActivity extends Activity {
    private static final String TAG = AuthProxyActivity.class.getSimpleName();
    private static final String EXTRA_SWITCH_ACCOUNT = "switchAccount";
    /**
     * The request code that onActivityResult checks to recognise the auth page's answer.
     */
    private static final int REQUEST_AUTH = 1;

    /**
     * @param switchAccount true时授权页进入账号切换流程
     */
    public static void start(Activity activity, boolean switchAccount) {
        SdkUtils.logDebug(TAG, "start switchAccount:" + switchAccount);
        Intent intent = new Intent(activity, AuthProxyActivity.class);
        intent.putExtra(EXTRA_SWITCH_ACCOUNT, switchAccount);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated from saved state the auth page is already open, so it is
        // not launched a second time. Its result still comes back to the new instance.
        if (savedInstanceState == null) {
            boolean switchAccount = getIntent().getBooleanExtra(EXTRA_SWITCH_ACCOUNT, false);
            // The flag travels as the string "true" or "false" under AuthPage.switchAccountKey.
            DouyuWebActivity.startForResult(this, AuthPage.class,
                    new DouyuSdkParams().put(AuthPage.switchAccountKey, String.valueOf(switchAccount)), REQUEST_AUTH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored, and this activity stays open.
        if (requestCode != REQUEST_AUTH) {
            return;
        }
        String code = data != null ? data.getStringExtra("code") : null;
        // A non-OK result, missing data or an empty code all count as a cancel and are reported as
        // "-100".
        if (resultCode == RESULT_OK && !TextUtils.isEmpty(code)) {
            DouyuApi.getInstance().login(this, code, new ResponseCallback() {
                @Override
                public void onSuccess(JsonBean bean) {
                    LoginBean loginBean = (LoginBean) bean;
                    // A reply missing its token or openid is reported as "-103". Nothing is saved
                    // in that case.
                    if (loginBean == null || TextUtils.isEmpty(loginBean.getAccessToken()) || TextUtils.isEmpty(loginBean.getOpenId())) {
                        CallbackManager.onLoginError("-103", "登录失败");
                    } else {
                        // Saved before onLoginSuccess runs, because that method reads the openid
                        // from SpUtils straight away.
                        SdkUtils.saveTokens(AuthProxyActivity.this, loginBean.getAccessToken(), loginBean.getOpenId());
                        DouyuGameSdk.getInstance().onLoginSuccess(AuthProxyActivity.this, loginBean.getSid());
                    }
                    // Closes on both the valid and the invalid reply.
                    finish();
                }

                @Override
                public void onError(String code, String msg) {
                    // The server's code and message are passed to the game unchanged.
                    CallbackManager.onLoginError(code, msg);
                    finish();
                }
            });
        } else {
            CallbackManager.onLoginError("-100", "取消登录");
            finish();
        }
    }
}
