package me.torrenor.uisdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.uisdk.activity.LiveVideoActivity;

/**
 * The live show page, logged in as me(); the other side of a show (its anchor or a viewer) is
 * played through the API and agent stand-ins. Each job runs in a test class (so a JVM) of its own,
 * as the call screens do: the SDK's call and live state live for the process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveShowTestBase {

    protected static final String ROOM = "room7";
    protected static android.app.Application app;
    protected final List<LiveVideoActivity> pages = new ArrayList<>();

    protected abstract String me();

    @Before
    public void setUp() throws Exception {
        if (app == null) {
            app = SdkTestEnv.app();
        }
        // the simulated phone is on Wi-Fi (Robolectric's default mobile network reads as 2G)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SdkTestEnv.loggedIn(me());
    }

    /** Lets the tasks the test left finish on the main looper, which Robolectric clears between tests. */
    @After
    public void settle() throws Exception {
        SdkTestEnv.settle(1000);
    }

    /** Builds every live page the app started; the one open now. */
    protected LiveVideoActivity page() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && LiveVideoActivity.class.getName().equals(next.getComponent().getClassName())) {
                pages.add(Robolectric.buildActivity(LiveVideoActivity.class, next).setup().get());
            }
        }
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (!pages.get(i).isFinishing()) {
                return pages.get(i);
            }
        }
        return null;
    }

    protected boolean await(Callable<Boolean> condition) throws Exception {
        return SdkTestEnv.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            page();
            return condition.call();
        });
    }

    protected static int liveState() {
        return LiveState.getInstance().getState();
    }

    protected static String text(LiveVideoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The anchor's phone: uid (known to the API stand-in as Ann) goes live in ROOM; the live show's
     * JSON as the server gives it.
     */
    protected static String anchorGoesLive(String uid) throws Exception {
        SdkTestEnv.server.addUser(uid, SdkTestEnv.session(uid), "Ann", "http://127.0.0.1:" + SdkTestEnv.server.getPort() + "/files/ann.jpg");
        return post(uid, "/api/mcu/chatroom/live/start", "chatRoomId=" + ROOM + "&horizontal=false");
    }

    /** A form POST to the API stand-in with uid's session, as uid's phone makes it. */
    protected static String post(String uid, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SdkTestEnv.server.getPort() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("client-session", SdkTestEnv.session(uid));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
