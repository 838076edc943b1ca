/*
 * Shared helpers for the order, chat and profile tests. They sign a user in the way the main
 * screen would, open the main screen on its profile tab, tap and then drain the looper, pick up
 * and create the next activity the app started, and drive the cashier's JavaScript bridge. Call
 * signIn before profileTab or openChat, so that the stored user (and, with im, the IM session)
 * exist when those screens start.
 */
package cn.v5.peiwan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evmeto.gamesdk.h5.DouyuWebActivity;
import com.evmeto.gamesdk.view.h5.WebLayout;

import cn.v5.peiwan.base.AppConfigHandler;
import cn.v5.peiwan.base.VCloudHelper;
import cn.v5.peiwan.model.User;
import cn.v5.peiwan.net.HttpRequest;
import cn.v5.peiwan.net.RetrofitFactory;

import org.robolectric.Robolectric;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.uisdk.activity.ChatActivity;

/**
 * A signed-in user on the main screen, as MainActivity leaves one after the game SDK's sign-in
 * (the app's login with the sign-in, the user stored, and with im the IM login), against the
 * stand-ins AppTestEnv starts.
 */
final class OrdersTestEnv {

    private OrdersTestEnv() {
    }

    /**
     * Logs in through the API with the given session id and blocks for the user. The user is then
     * stored for the app and set as the VCloud helper's login id. With im, the IM login runs and
     * the method waits until the TCP link is up and offline messages have finished loading.
     */
    static User signIn(String sid, boolean im) throws Exception {
        User user = RetrofitFactory.createAuthedRetrofit().create(HttpRequest.class)
                .login(sid, "douyu", 1).toBlocking().first();
        AppConfigHandler.getInstance(SdkTestEnv.app()).setUser(user);
        VCloudHelper.getInstance().setLoginUserID(user.getId());
        if (im) {
            CGSDKClientImpl.getInstance().handleLoginFromThirdPartener(user.getId(), user.getSessionId(),
                    user.getNickName(), user.getAvatar());
            SdkTestEnv.runServices();
            assertTrue(SdkTestEnv.await(() -> SystemStatus.getInstance_().isTcpConnected()
                    && !MainApp.getInstance().isLoadingOfflineMsg()));
        }
        return user;
    }

    /** The main screen of the signed-in user, on its profile tab. */
    static MainActivity profileTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(SdkTestEnv.app(), MainActivity.class).putExtra("login", false)).setup().get();
        // tap drains the looper, so the profile tab is already showing when this returns.
        tap(main.homeTabMy);
        return main;
    }

    /** A tap, then the main looper runs (the views take one tap per frame). */
    static void tap(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app started next, of that class, created. */
    static <T extends Activity> T started(Class<T> type) throws Exception {
        // A one-element array lets the lambda keep the intent it polled, because lambdas can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(SdkTestEnv.await(() -> (next[0] = AppTestEnv.nextStarted()) != null));
        // The intent's text is the failure message, so a wrong class shows what was started
        // instead.
        assertTrue(next[0].toString(), type.getName().equals(next[0].getComponent().getClassName()));
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The single chat with peer, as the app opens it. */
    static ChatActivity openChat(String peer) throws Exception {
        // The SDK starts the chat, which is then picked up like any other started activity.
        SdkTestEnv.sdk().enterSingleChat(peer);
        return started(ChatActivity.class);
    }

    /** The game SDK's cashier page: its JavaScript submits a payment of the kind (PayLauncher.PAY_*). */
    static void cashierPays(DouyuWebActivity cashier, String params, int payType) throws Exception {
        // The WebView shadow keeps the objects added as JavaScript interfaces. dysdk is the
        // interface name this bridge was added under.
        Object bridge = shadowOf(((WebLayout) shadowOf(cashier).getContentView()).getWebView()).getJavascriptInterface("dysdk");
        // getMethod finds only public methods. setAccessible lets invoke call the method even when
        // the bridge's class is not public.
        java.lang.reflect.Method pay = bridge.getClass().getMethod("Js_call_Java_Pay_Sumit", String.class, int.class);
        pay.setAccessible(true);
        pay.invoke(bridge, params, payType);
    }
}
