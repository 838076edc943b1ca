/*
 * Default JavaScript interface for a WebPage, exposed by DouyuWebActivity as "dysdk". Getter
 * methods hand app, device and token values to the page. Action methods start a token refresh,
 * payment, live streaming, a clipboard copy or an account switch. Every method reaches Android
 * through page.activity, so calls only work while the page is bound. Subclasses override or add
 * methods for particular pages.
 */
package com.evmeto.gamesdk.h5.cashier;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.evmeto.gamesdk.DouyuGameSdk;
import com.evmeto.gamesdk.http.DouyuApi;
import com.evmeto.gamesdk.h5.payment.PayLauncher;
import com.evmeto.gamesdk.util.SdkUtils;
import com.evmeto.gamesdk.util.SpUtils;
import com.evmeto.livesdk.DouyuLiveSdk;

public class JsBridge {
    /**
     * The page this bridge serves. RefreshCallback and ChangeAccountRunnable also read its
     * activity through this field.
     */
    final WebPage page;

    public JsBridge(WebPage page) {
        this.page = page;
    }

    /**
     * token过期 刷新token
     */
    @JavascriptInterface
    public void Js_call_Java_Login_Timeout() {
        SdkUtils.logError(WebPage.TAG, "Js_call_Java_Login_Timeout");
        // The refresh result arrives in RefreshCallback. It either saves the new tokens and
        // reloads currentUrl, or shows an exit dialog.
        DouyuApi.getInstance().refreshToken(page.activity, new RefreshCallback(page));
    }

    /**
     * H5页面请求关闭 sdk关闭
     * @param ok 页面结果, 1表示成功
     */
    @JavascriptInterface
    public void Js_call_Java_finish(int ok) {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_finish result:" + ok);
        // ok is only logged here. AdultValidBridge overrides this method to set a result before
        // delegating.
        page.activity.finish();
    }

    /**
     * H5页面请求AppId
     */
    @JavascriptInterface
    public String Js_call_Java_Get_AppId() {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Get_AppId");
        return SdkUtils.getAppId2();
    }

    /**
     * H5页面请求oauthId
     */
    @JavascriptInterface
    public String Js_call_Java_Get_OauthId() {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Get_OauthId");
        return SdkUtils.getAppIdFromManifest(page.activity);
    }

    /**
     * H5页面请求oauthScope
     */
    @JavascriptInterface
    public String Js_call_Java_Get_OauthScope() {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Get_OauthScope");
        return SdkUtils.getAppScopeFromManifest(page.activity);
    }

    /**
     * H5页面请求access_token
     */
    @JavascriptInterface
    public String Js_call_Java_Get_Access_Token() {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Get_Access_Token");
        return SpUtils.getString2(page.activity, "access_token");
    }

    /**
     * H5页面请求sdk版本
     */
    @JavascriptInterface
    public String Js_call_Java_Get_Sdk_Version() {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Get_Sdk_Version");
        return DouyuGameSdk.getSDKVersion();
    }

    /**
     * H5页面请求App版本
     */
    @JavascriptInterface
    public String Js_call_Java_Get_App_Version() {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Get_App_Version");

        return SdkUtils.getVersionName(page.activity);
    }

    /**
     * H5页面复制文字
     * @param copyData 需要复制的文字
     */
    @JavascriptInterface
    public void Js_call_Java_Copy_String(String copyData) {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Copy_String");
        ClipboardManager cmb = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard with the text through the text-only setText, then confirms with a
        // short toast.
        cmb.setText(copyData);
        Toast.makeText(page.activity, "已复制到剪切板", Toast.LENGTH_SHORT).show();
    }

    /**
     * H5页面请求imei
     */
    @JavascriptInterface
    public String Js_call_Java_Get_Imei() {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Get_Imei");
        return SdkUtils.getDeviceId2(page.activity);
    }

    /**
     * H5页面请求Mac 地址
     */
    @JavascriptInterface
    public String Js_call_Java_Get_Mac() {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Get_Mac");
        return SdkUtils.getMacAddress(page.activity);
    }

    /**
     * @param json 需要签名的json字串
     * @return 业务签名
     */
    @JavascriptInterface
    public String Js_call_Java_Sign(String json) {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Sign");
        // Empty or malformed JSON returns an empty string instead of throwing back into
        // JavaScript.
        return WebPage.signJson(json);
    }

    /**
     * 充值请求 开启充值流
     * @param payType 支付方式
     */
    @JavascriptInterface
    public void Js_call_Java_Pay_Sumit(String params, int payType) {
        SdkUtils.logError(WebPage.TAG, "Js_call_Java_Pay_Sumit pt:" + payType);
        // The raw params string and payType are handed to PayLauncher unchanged.
        PayLauncher.startPay(page.activity, params, payType);
    }

    /**
     * 查询微信是否已安装
     */
    @JavascriptInterface
    public boolean Js_call_Java_Check_Weixin() {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Check_Weixin");
        return SdkUtils.isPackageInstalled(page.activity, "com.tencent.mm", 0);
    }

    /**
     * H5页面请求开播
     */
    @JavascriptInterface
    public void Js_call_Java_Start_Live() {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Start_Live");
        // Uses the same getAppId2 value that Js_call_Java_Get_AppId returns to the page.
        DouyuLiveSdk.getInstance().startLive(page.activity, SdkUtils.getAppId2());
    }

    /**
     * H5页面请求切换账号
     */
    @JavascriptInterface
    public void Js_call_Java_Change_Account() {
        SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Change_Account");
        // JavaScript interface methods run off the main thread. The switch starts an activity and
        // finishes this one, so it is posted to the UI thread.
        page.activity.runOnUiThread(new ChangeAccountRunnable(this));
    }
}
