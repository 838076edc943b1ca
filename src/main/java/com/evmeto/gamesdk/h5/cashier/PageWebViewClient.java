/*
 * WebViewClient used by every WebPage. It shows or hides the layout's error view, records the
 * finished URL for reloads and refreshes the back button. It also cancels loads with SSL errors
 * and hands Alipay and WeChat pay links to external apps.
 */
package com.evmeto.gamesdk.h5.cashier;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * 加载H5的WebViewClient
 */
public class PageWebViewClient extends WebViewClient {
    final WebPage page;

    public PageWebViewClient(WebPage page) {
        this.page = page;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The error view stays visible until the next onPageStarted hides it, for example after
        // onErrorRetry reloads.
        page.webLayout.setErrorLayoutVisible(true);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        page.webLayout.setErrorLayoutVisible(false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // onErrorRetry and RefreshCallback read currentUrl to reload the page.
        page.currentUrl = url;
        // The back button is shown only while the WebView has history to go back to.
        page.webLayout.setBackViewVisible(page.webLayout.getWebView().canGoBack());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the request; no path lets the load proceed.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean b;
        // These links go to the system. If no app handles them, startActivity throws and a toast
        // is shown. true is returned either way, so the WebView never loads the URL itself.
        if (url.startsWith("alipays://platformapi/startApp?")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                page.activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(page.activity, "未安装支付宝或版本不支持", Toast.LENGTH_LONG).show();
            }
            b = true;
        } else if (url.startsWith("weixin://wap/pay?")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                page.activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(page.activity, "未安装微信或版本不支持", Toast.LENGTH_LONG).show();
            }
            b = true;
        } else {
            // All other URLs keep the default WebView handling.
            b = super.shouldOverrideUrlLoading(view, url);
        }
        return b;
    }
}
