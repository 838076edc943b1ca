/*
 * Walks the whole login path across the app, the game SDK and IM. The login button finishes the
 * login activity and starts the main one. Creating the main activity starts the SDK's proxy
 * activity, which opens the sign-in web page for a result. The test calls that page's JavaScript
 * bridge with a sign-in from the local game server and returns the page's result to the proxy, as
 * Android would. It then waits until the app holds a session, is connected over TCP and has loaded
 * offline messages, and checks that all three sides agree on the user.
 */
package cn.v5.peiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evmeto.gamesdk.AuthProxyActivity;
import com.evmeto.gamesdk.h5.DouyuWebActivity;
import com.evmeto.gamesdk.view.h5.WebLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.v5.peiwan.base.AppConfigHandler;
import cn.v5.peiwan.base.VCloudHelper;
import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.handler.SystemStatus;

/**
 * The login button: the game SDK's sign-in page, then the app's login with the sign-in, then IM,
 * and the main screen on its home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLoginTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppTestEnv.start();
    }

    @Test
    public void theLoginButtonSignsInToTheGameSdkTheAppAndIm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.btnLoginDouyu.performClick();
        // The click must finish the login screen and start the main screen.
        assertTrue(login.isFinishing());
        Intent mainIntent = AppTestEnv.nextStarted();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // the game SDK's sign-in: its proxy screen, then its page, whose JavaScript hands over the code
        Intent proxyIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());
        AuthProxyActivity proxy = Robolectric.buildActivity(AuthProxyActivity.class, proxyIntent).setup().get();
        // The proxy opens the web page with startActivityForResult, so the request is taken from
        // the shadow's for-result queue.
        ShadowActivity.IntentForResult page = shadowOf(proxy).getNextStartedActivityForResult();
        DouyuWebActivity web = Robolectric.buildActivity(DouyuWebActivity.class, page.intent).setup().get();
        // The bridge registered under "dysdk" on the page's web view is the object the page's
        // JavaScript calls.
        Object bridge = shadowOf(((WebLayout) shadowOf(web).getContentView()).getWebView()).getJavascriptInterface("dysdk");
        java.lang.reflect.Method oauth = bridge.getClass().getMethod("Js_call_Java_Oauth", String.class);
        // The bridge class may not be public, so setAccessible allows invoking its method by
        // reflection.
        oauth.setAccessible(true);
        // This plays the page handing over the code that the local game server issues for
        // "player7".
        oauth.invoke(bridge, AppTestEnv.gameServer.signIn("player7"));
        // The page's result code and intent are returned to the proxy, completing the for-result
        // round trip.
        shadowOf(proxy).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        AppConfigHandler config = AppConfigHandler.getInstance(main);
        // Login is asynchronous. The wait ends when a session exists, the IM TCP link is up and
        // offline messages are no longer loading.
        assertTrue(SdkTestEnv.await(() -> !config.getSession().isEmpty()
                && SystemStatus.getInstance_().isTcpConnected() && !MainApp.getInstance().isLoadingOfflineMsg()));
        // The user ID must be the same in the app's config, the IM helper, and the app server's
        // record of this session.
        assertEquals(config.getUserId(), VCloudHelper.getInstance().getLoginUserID());
        assertEquals(config.getUserId(), AppTestEnv.appServer.userOfSession(config.getSession()).id);
        assertTrue(main.homeTabMain.isSelected());
        assertTrue(main.findViewById(R.id.order_button).isShown());
    }
}
