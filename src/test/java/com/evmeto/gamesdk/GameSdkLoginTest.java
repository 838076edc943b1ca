/*
 * Follows DouyuGameSdk.login through its activities by hand, since Robolectric records started
 * activities without running them. The game activity starts AuthProxyActivity, the proxy starts
 * DouyuWebActivity for a result, and the page loads the authorize URL. openAuthPage builds each
 * step from the intent the step before started, keeping the proxy and the page intent in fields;
 * returnPageResult then hands the finished page's result back to the proxy. Signing in stores
 * openid and access_token and reports a sid; closing the page reports -100 and stores no token.
 */
package com.evmeto.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evmeto.gamesdk.h5.DouyuWebActivity;
import com.evmeto.gamesdk.util.SpUtils;
import com.evmeto.gamesdk.view.h5.WebLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import me.torrenor.mobilecg.SdkTestEnv;

/**
 * Sign-in as an app starts it: DouyuGameSdk.login opens AuthProxyActivity, which opens the
 * authorize page; the page's JavaScript hands the code to the bridge; the SDK exchanges it for tokens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkLoginTest {

    private Activity game;
    /**
     * Set by openAuthPage and read by returnPageResult, so a test must call them in that order.
     */
    private AuthProxyActivity proxy;
    private Intent pageIntent;

    @Before
    public void setUp() throws Exception {
        GameSdkTestEnv.init();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the login and the authorize page, as far as the page's JavaScript. */
    private DouyuWebActivity openAuthPage(GameSdkTestEnv.Result result) {
        DouyuGameSdk.getInstance().login(game, result);
        Intent proxyIntent = shadowOf(game).getNextStartedActivity();
        assertEquals(AuthProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());
        proxy = Robolectric.buildActivity(AuthProxyActivity.class, proxyIntent).setup().get();
        ShadowActivity.IntentForResult page = shadowOf(proxy).getNextStartedActivityForResult();
        pageIntent = page.intent;
        ActivityController<DouyuWebActivity> web = Robolectric.buildActivity(DouyuWebActivity.class, pageIntent).setup();
        WebView webView = ((WebLayout) shadowOf(web.get()).getContentView()).getWebView();
        // The authorize URL carries the oauth2id and scope of the SDK's configuration.
        assertEquals(GameSdkTestEnv.server.url() + "/v1/game/authorize?oauth2id=YOUR_DOUYU_APP_ID&scope=YOUR_DOUYU_APP_SCOPE",
                shadowOf(webView).getLastLoadedUrl());
        return web.get();
    }

    private void returnPageResult(DouyuWebActivity web) {
        // The page must have finished before its result is taken.
        assertTrue(web.isFinishing());
        // Robolectric does not pass results back on its own, so the page's result code and intent
        // are given to the proxy as the answer to pageIntent.
        shadowOf(proxy).receiveResult(pageIntent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    @Test
    public void codeFromThePageSignsIn() throws Exception {
        GameSdkTestEnv.Result result = new GameSdkTestEnv.Result();
        DouyuWebActivity web = openAuthPage(result);

        // The server's code for player1 goes to the bridge's OAuth call, as the page's JavaScript
        // would send it.
        GameSdkTestEnv.js(GameSdkTestEnv.bridge(web), "Js_call_Java_Oauth", GameSdkTestEnv.server.signIn("player1"));
        returnPageResult(web);

        // The token exchange with the server happens after the proxy gets the result, so it is
        // awaited.
        assertTrue(SdkTestEnv.await(() -> result.done));
        assertNull(result.errorCode);
        assertNotNull(result.params.get("sid", null));
        String openid = SpUtils.getString2(SdkTestEnv.app(), "openid");
        assertNotNull(openid);
        assertEquals(openid, result.params.get("openid", null));
        assertNotNull(SpUtils.getString2(SdkTestEnv.app(), "access_token"));
        // The proxy finishes once the sign-in is handed on.
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void closingThePageCancels() throws Exception {
        GameSdkTestEnv.Result result = new GameSdkTestEnv.Result();
        DouyuWebActivity web = openAuthPage(result);

        // the title bar's close button, the last child of the bar
        WebLayout layout = (WebLayout) shadowOf(web).getContentView();
        android.view.ViewGroup titleBar = (android.view.ViewGroup) layout.getChildAt(0);
        // The click closes the page the way a player would, with no code sent to the bridge.
        titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();
        returnPageResult(web);

        // Cancel is reported at once, without waiting, and no access token is stored.
        assertTrue(result.done);
        assertEquals("-100", result.errorCode);
        assertNull(SpUtils.getString2(SdkTestEnv.app(), "access_token"));
    }
}
