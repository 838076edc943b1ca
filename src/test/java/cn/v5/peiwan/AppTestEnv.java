/*
 * Starts three local HTTP servers on free ports: the app's server, the game SDK's API and the IM
 * API. It publishes their URLs as system properties so the app and SDKs read them when the
 * application is created. start() is idempotent, so every test class in one JVM shares the same
 * servers and their state. The class also offers helpers to seed stored game tokens, pop started
 * activities, describe the visible texts of a view tree and render a window to PNG.
 */
package cn.v5.peiwan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmeto.gamesdk.util.SdkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import appserver.AppServer;
import gameserver.GameApiServer;
import imserver.ImApiServer;
import me.torrenor.mobilecg.SdkTestEnv;

/**
 * The app as Android starts it, with its servers' stand-ins on this machine: the app's server, the
 * game SDK's API server and the IM API server. start() must run before Robolectric creates the
 * application (a @BeforeClass does), so MainApplication already finds the settings that point the
 * SDKs at them. The app's server tells the IM server of each login, as the real one does.
 */
public final class AppTestEnv {

    public static AppServer appServer;
    public static GameApiServer gameServer;
    public static ImApiServer imServer;

    private AppTestEnv() {
    }

    public static void start() throws IOException {
        // The servers are already running, so a second test class reuses them rather than binding
        // new ports.
        if (appServer != null) {
            return;
        }
        // Port 0 makes the operating system choose a free port, which url() reports.
        gameServer = new GameApiServer(0).start();
        System.setProperty("com.evmeto.gamesdk.apiHost", gameServer.url());
        imServer = new ImApiServer(0).start();
        String im = "http://127.0.0.1:" + imServer.getPort();
        // Both the main and the backup IM server addresses point to the same local server.
        System.setProperty("me.torrenor.server", im);
        System.setProperty("me.torrenor.server.back", im);
        // SdkTestEnv's own waits and checks use this same IM server.
        SdkTestEnv.server = imServer;
        appServer = new AppServer(0).start();
        // Each login on the app server registers the user on the IM server, so the later IM
        // connection is accepted.
        appServer.setLoginListener(imServer::addUser);
        System.setProperty("cn.v5.peiwan.server", appServer.url());
        System.setProperty("cn.v5.peiwan.crashReportServer", appServer.url());
    }

    /** uid signed in to the game SDK earlier: its tokens are stored as the SDK stores them. */
    public static void storeGameTokens(String uid) {
        com.alibaba.fastjson.JSONObject tokens = gameServer.issueTokens(uid);
        SdkUtils.saveTokens(SdkTestEnv.app(), tokens.getString("access_token"), tokens.getString("openid"));
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        // Robolectric queues the activities started through the application. Each call removes and
        // returns the oldest one.
        return shadowOf(SdkTestEnv.app()).getNextStartedActivity();
    }

    /** What the screen shows: each visible text, and the word of each button without text. */
    public static String describe(View view) {
        StringBuilder sb = new StringBuilder();
        describe(view, sb);
        return sb.toString().trim();
    }

    /**
     * An invisible view is skipped together with its whole subtree. For example, a visible
     * TextView "Login" next to a text-less ImageButton described as "clock" gives "[Login]
     * <clock>".
     */
    private static void describe(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text falls through to its content description, if it has one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        } else if (view.getContentDescription() != null) {
            sb.append('<').append(view.getContentDescription()).append("> ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window is laid out at a fixed 480×800, whatever size the emulated screen has.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The parent directory is created so a fresh checkout can write into target/screens.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
