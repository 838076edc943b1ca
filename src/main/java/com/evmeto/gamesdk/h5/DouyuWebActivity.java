/*
 * Hosts one H5 page inside a WebView. start or startForResult packs a WebPage subclass and its
 * DouyuSdkParams into an Intent. onCreate then creates an instance of that class, binds it to a
 * new WebLayout, configures the WebView and loads the page's own URL. The page object supplies the
 * URL, the JS bridge, the WebViewClient and the WebChromeClient, so each page type overrides only
 * what it needs. If the class cannot be instantiated or binding fails, the activity finishes at
 * once. onActivityResult turns returned payment results into CallbackManager calls and then
 * closes.
 */
package com.evmeto.gamesdk.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evmeto.gamesdk.DouyuSdkParams;
import com.evmeto.gamesdk.h5.cashier.WebPage;
import com.evmeto.gamesdk.h5.payment.SoftKeyboardResizer;
import com.evmeto.gamesdk.util.CallbackManager;
import com.evmeto.gamesdk.util.SdkUtils;
import com.evmeto.gamesdk.view.h5.WebLayout;

import java.io.Serializable;

/**
 * 斗鱼游戏H5页面容器Activity
 */
public class DouyuWebActivity extends Activity {
    private static final String TAG = DouyuWebActivity.class.getSimpleName();
    /**
     * Page built from the Intent's class extra. It stays null when creation or bind fails, and
     * onDestroy clears it after unbind.
     */
    private WebPage pageProxy;
    /**
     * Created only when a page object exists, so it is null if the class extra could not be turned
     * into an instance.
     */
    private WebLayout webLayout;

    /**
     * 显示游戏H5页面 不能获取页面返回值
     * @param params 初始化传递的参数
     */
    public static void start(Context context, Class<? extends WebPage> pageProxy, DouyuSdkParams params) {
        SdkUtils.logDebug(TAG, "startWebActivity pageProxy:" + pageProxy);
        final Intent intent = buildIntent(context, pageProxy, params, true);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 显示游戏H5页面 可以获取页面返回值
     * @param params 初始化传递的参数
     * @param requestCode 需激活页面返回值
     */
    public static void startForResult(Activity context, Class<? extends WebPage> pageProxy, DouyuSdkParams params, int requestCode) {
        SdkUtils.logDebug(TAG, "startWebActivityForResult pageProxy:" + pageProxy);
        // No NEW_TASK flag on this path, so the result comes back to the calling activity.
        final Intent intent = buildIntent(context, pageProxy, params, false);
        if (intent != null) {
            context.startActivityForResult(intent, requestCode);
        }
    }

    private static Intent buildIntent(
            Context context,
            Class<? extends WebPage> pageProxy,
            DouyuSdkParams params,
            boolean isFromContext) {
        final Intent intent;
        // A null context gives a null Intent instead of an exception; both callers check for it.
        if (context == null) {
            intent = null;
        } else {
            intent = new Intent(context, DouyuWebActivity.class);
            // The page is passed as its Class object, which is Serializable. onCreate rebuilds an
            // instance from it with the no-arg constructor.
            intent.putExtra("page", pageProxy);
            intent.putExtra("params", params);
            // Only the start path adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the
            // caller may be a non-Activity Context.
            if (isFromContext) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            final Serializable serializable = getIntent().getSerializableExtra("page");
            if (serializable != null && serializable instanceof Class) {
                try {
                    final Class<?> cls = (Class<?>) serializable;
                    // newInstance needs an accessible no-arg constructor. Any failure, such as an
                    // abstract class, is printed and leaves pageProxy null, so the activity
                    // finishes below.
                    final Object o = cls.newInstance();
                    if (o != null && o instanceof WebPage) {
                        pageProxy = (WebPage) o;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (pageProxy != null) {
            DouyuSdkParams params;
            final Serializable serializable = getIntent().getSerializableExtra("params");
            // Missing or wrong-typed params fall back to an empty DouyuSdkParams, so bind never
            // gets null from here.
            if (serializable != null && serializable instanceof DouyuSdkParams) {
                params = (DouyuSdkParams) serializable;
            } else {
                params = new DouyuSdkParams();
            }
            webLayout = new WebLayout(this);
            // bind applies orientation and window size before super.onCreate and setContentView. A
            // false return drops the page so the activity closes.
            if (!pageProxy.bind(this, webLayout, params)) {
                pageProxy = null;
            }
        }

        super.onCreate(savedInstanceState);

        if (pageProxy == null) {
            finish();
            return;
        }

        setContentView(webLayout);
        SoftKeyboardResizer.attach(this);

        WebSettings settings = webLayout.getWebView().getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // Pages are always fetched without the cache. Mixed content is blocked only on API 21 and
        // later, where that setting exists.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // The bridge is exposed to page JavaScript under the global name "dysdk", so each
        // @JavascriptInterface method becomes callable as dysdk.Js_call_Java_....
        webLayout.getWebView().addJavascriptInterface(pageProxy.createJsBridge(), "dysdk");
        webLayout.getWebView().setWebViewClient(pageProxy.createWebViewClient());
        webLayout.getWebView().setWebChromeClient(pageProxy.createChromeClient());
        // The URL is read only after bind, because getUrl implementations read activity and
        // sdkParams.
        pageProxy.loadUrl(pageProxy.getUrl());
    }

    @Override
    protected void onDestroy() {
        if (pageProxy != null) {
            pageProxy.unbind();
        }
        pageProxy = null;
        // Child views are removed before destroy. Any exception here is printed and swallowed so
        // super.onDestroy still runs.
        try {
            WebView webView = webLayout.getWebView();
            webLayout.removeAllViews();
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * In-page back navigation goes through WebPage.onBackClick instead, and leaving goes through
     * the page's close or finish paths.
     */
    @Override
    public void onBackPressed() {
        // disallow back press
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 reads the "pay_result" extra case-insensitively. "success" reports
        // success, "cancel" reports error "-100", and any other value or missing data reports
        // "-106"; for example, "CANCEL" maps to "-100". Request code 400 always reports success.
        // Both close this activity. Other codes are ignored and the activity stays open.
        switch (requestCode) {
            case 10:
                if (data != null) {
                    String success = data.getStringExtra("pay_result");
                    if ("success".equalsIgnoreCase(success)) {
                        CallbackManager.onPaySuccess();
                    } else if ("cancel".equalsIgnoreCase(success)) {
                        CallbackManager.onPayError("-100", "支付取消");
                    } else {
                        CallbackManager.onPayError("-106", "支付失败");
                    }
                } else {
                    CallbackManager.onPayError("-106", "支付失败");
                }
                finish();
                break;
            case 400:
                CallbackManager.onPaySuccess();
                finish();
                break;
        }
    }
}
