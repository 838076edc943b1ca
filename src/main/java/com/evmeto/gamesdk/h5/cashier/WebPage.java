/*
 * Base for every H5 page shown by DouyuWebActivity. bind stores the activity, layout and
 * parameters, registers the page for the layout's back, close and retry clicks, and sizes and
 * orients the window from createParams. unbind drops the activity and layout during onDestroy.
 * Subclasses supply the URL and may replace the params, title, JS bridge and WebViewClient. Helper
 * classes in this package reach back through the package-visible fields. signJson serves the
 * bridge's signing call.
 */
package com.evmeto.gamesdk.h5.cashier;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import com.evmeto.gamesdk.DouyuGameSdk;
import com.evmeto.gamesdk.DouyuSdkParams;
import com.evmeto.gamesdk.util.SdkUtils;
import com.evmeto.gamesdk.view.h5.WebClickListener;
import com.evmeto.gamesdk.view.h5.WebLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebPage implements WebClickListener {
    static final String TAG = WebPage.class.getSimpleName();
    /**
     * 最近加载完成的页面URL, 重新加载时使用
     */
    String currentUrl;
    /**
     * 页面所在的Activity
     */
    protected Activity activity;
    /**
     * H5页面容器
     */
    protected WebLayout webLayout;
    /**
     * 初始化传递的参数
     */
    protected DouyuSdkParams sdkParams;

    /**
     * 绑定所需实例
     * @return 参数为空时返回false
     */
    public boolean bind(Activity activity, WebLayout webLayout, DouyuSdkParams sdkParams) {
        SdkUtils.logDebug(TAG, "bind");

        // All three are required. A false return makes DouyuWebActivity drop the page and finish.
        if (activity == null || webLayout == null || sdkParams == null) {
            SdkUtils.logError(TAG, "bind activity, webLayout, douyuSdkParams is null");
            return false;
        }

        this.activity = activity;
        this.webLayout = webLayout;
        // From here on, this page receives the layout's back, close and retry clicks.
        this.webLayout.setOnWebClickListener(this);
        this.sdkParams = sdkParams;

        // createParams runs after the fields are set because overrides may read them; for example,
        // UrlPage uses activity to get the screen width.
        final PageParams pageParams = createParams();
        String msg = "bind";
        boolean portrait = pageParams.portrait;
        msg += " portrait:" + portrait;

        SdkUtils.logDebug(TAG, msg);

        if (portrait) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Only a page that fills both dimensions gets the dark window background. AdultValidPage's
        // 288 by 428 dp window, for example, keeps the default.
        if (pageParams.width == PageParams.AUTO_SIZE && pageParams.height == PageParams.AUTO_SIZE) {
            activity.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
        }

        final Window window = this.activity.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = pageParams.width;
        params.height = pageParams.height;
        params.gravity = pageParams.gravity;
        window.setAttributes(params);

        this.webLayout.setTitleViewVisible(true);
        this.webLayout.setTitle(getTitle());

        return true;
    }

    /**
     * Methods that touch activity or webLayout need a bind and no unbind since then. sdkParams and
     * currentUrl are kept.
     */
    public final void unbind() {
        SdkUtils.logDebug(TAG, "unbind");
        activity = null;
        webLayout = null;
    }

    /**
     * @return 初始化默认参数, 可重写
     */
    protected PageParams createParams() {
        final PageParams params = new PageParams();
        // By default the page follows the game's orientation, at full size and centred.
        params.portrait = DouyuGameSdk.getInstance().isGamePortrait();
        return params;
    }

    /**
     * 标题默认"斗鱼游戏", 可重写
     * @return 页面标题
     */
    protected String getTitle() {
        return "斗鱼游戏";
    }

    /**
     * @return 当前页面的url
     */
    public abstract String getUrl();

    /**
     * 加载url
     */
    public final void loadUrl(String url) {
        SdkUtils.logDebug(TAG, "loadUrl url:" + url);
        webLayout.getWebView().loadUrl(url);
    }

    @Override
    public final void onBackClick() {
        SdkUtils.logDebug(TAG, "onBackClick");
        if (webLayout.getWebView().canGoBack()) {
            webLayout.getWebView().goBack();
        }
    }

    @Override
    public void onCloseClick() {
        SdkUtils.logDebug(TAG, "onCloseClick");
        // Subclasses set an activity result first and then call this.
        activity.finish();
    }

    @Override
    public final void onErrorRetry() {
        SdkUtils.logDebug(TAG, "onReloadClick");
        // currentUrl is set only by PageWebViewClient.onPageFinished, so a retry reloads the last
        // page that finished loading.
        loadUrl(currentUrl);
    }

    /**
     * @return JS 针对不同页面提供不同的JS, 可重写
     */
    public JsBridge createJsBridge() {
        return new JsBridge(this);
    }

    /**
     * @return H5页面容器的WebViewClient
     */
    public PageWebViewClient createWebViewClient() {
        return new PageWebViewClient(this);
    }

    public final WebChromeClient createChromeClient() {
        return new ProgressChromeClient(this);
    }

    /**
     * @param jsonStr json字符串
     * @return 业务签名, 出错时为空字符串
     */
    static String signJson(String jsonStr) {
        // Null or empty input, and JSON that fails to parse, both return "".
        String s = "";
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                Map<String, String> params = new HashMap<>();

                // Each top-level value is turned into a string by getString. For example,
                // {"a":1,"b":"x"} gives the map a="1", b="x" before SdkUtils.buildSignature.
                Iterator<?> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = jsonObject.getString(key);
                    params.put(key, value);
                }

                s = SdkUtils.buildSignature(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return s;
    }
}
