/*
 * Shared setup for the game SDK tests. It starts one local game API server per JVM, points the SDK
 * at it and initializes the SDK on the test application. It also gives tests ways into the UI and
 * the web bridge: finding text views across all windows, getting the page's "dysdk" object and
 * invoking its @JavascriptInterface methods by name. Its Result callback records the outcome so
 * tests can poll for it.
 */
package com.evmeto.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.gamesdk.http.ApiConfig;
import com.evmeto.gamesdk.util.SdkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import gameserver.GameApiServer;
import me.torrenor.mobilecg.SdkTestEnv;

/**
 * Brings the game SDK up as an app does, against the game API server's stand-in on this machine
 * (started once for the JVM; the SDK's API host is a setting that points at it).
 */
final class GameSdkTestEnv {

    /**
     * The app's game id, with which the application (MainApplication) has brought the SDK up before
     * any test: the SDK keeps the id of its first use.
     */
    static final String APP_ID = "YOUR_DOUYU_APP_ID";

    static GameApiServer server;

    private GameSdkTestEnv() {
    }

    /** Starts the server (once) and points the SDK at it. */
    static GameApiServer server() throws IOException {
        if (server == null) {
            // Port 0 lets the server take any free port, so url() is only known after start.
            server = new GameApiServer(0).start();
            System.setProperty("com.evmeto.gamesdk.apiHost", server.url());
            // the application (MainApplication) has brought the SDK up already, with the host it found then
            ApiConfig.apiHost = server.url();
        }
        return server;
    }

    /** Starts the server (once) and initializes the SDK on the running test's application. */
    static void init() throws IOException {
        server();
        DouyuGameSdk.getInstance().init(SdkTestEnv.app(), APP_ID, "ch1", "ch2", Configuration.ORIENTATION_PORTRAIT);
    }

    /** uid signed in earlier: the tokens the server issued are stored as the SDK stores them. */
    static String storeTokens(String uid) {
        // Reads the server field directly, so server() or init() must have run first; otherwise
        // this throws a NullPointerException.
        JSONObject tokens = server.issueTokens(uid);
        SdkUtils.saveTokens(SdkTestEnv.app(), tokens.getString("access_token"), tokens.getString("openid"));
        return tokens.getString("access_token");
    }

    /** The root views on the screen's windows (activities, dialogs, overlays). */
    static List<View> windows() {
        WindowManager wm = (WindowManager) SdkTestEnv.app().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        // Robolectric's window manager shadow keeps the root views added to it, including dialogs
        // and overlays, not just activity windows.
        return shadow.getViews();
    }

    /** The text views with this text on all windows, in window and layout order. */
    static List<TextView> findText(String text) {
        List<TextView> found = new ArrayList<>();
        for (View root : windows()) {
            collect(root, text, found);
        }
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        // contentEquals compares characters, so styled or spanned text matches too. The walk is
        // depth-first and adds a parent before its children.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }

    /** Calls the bridge's @JavascriptInterface method, as the page's JavaScript does. */
    static Object js(Object bridge, String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                // getMethods lists only public methods, but reflection still refuses a public
                // method of a non-public class from another package, so access is forced. An
                // exception thrown by the bridge method comes back wrapped in
                // InvocationTargetException.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        // Also thrown when the name exists but with a different argument count, or without the
        // annotation.
        throw new NoSuchMethodException(name);
    }

    /** The JS bridge the page's JavaScript sees as "dysdk". */
    static Object bridge(android.app.Activity web) {
        // Assumes the activity's content view is a WebLayout, as DouyuWebActivity's is; any other
        // view fails the cast.
        android.webkit.WebView webView = ((com.evmeto.gamesdk.view.h5.WebLayout) shadowOf(web).getContentView()).getWebView();
        return shadowOf(webView).getJavascriptInterface("dysdk");
    }

    /** A DouyuCallback that keeps what it was told. */
    static final class Result implements DouyuCallback {
        /**
         * The fields are volatile because the SDK may call back on another thread while the test
         * polls. Each callback writes its data before done, so a reader that sees done also sees
         * params or errorCode.
         */
        volatile boolean done;
        volatile DouyuSdkParams params;
        volatile String errorCode;

        @Override
        public void onSuccess(DouyuSdkParams douyuSdkParams) {
            params = douyuSdkParams;
            done = true;
        }

        @Override
        public void onError(String code, String msg) {
            errorCode = code;
            done = true;
        }
    }
}
