/*
 * Base class for the call screen tests, with carl logged in through SdkTestEnv. Robolectric
 * records the activities the SDK starts instead of showing them, so screen() builds every
 * MainActivity intent it finds and keeps the results in screens. await() wraps SdkTestEnv.await so
 * that each pass also moves the main looper on 20 ms and picks up new screens before checking the
 * condition. The helpers place a call, ring carl, hang up and read call records, and settle()
 * after each test lets leftover call work finish.
 */
package me.torrenor.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import android.support.v4.content.LocalBroadcastManager;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.util.CallUtils;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.uisdk.activity.MainActivity;
import me.torrenor.voip.VoipImage;

/** The one-to-one call screen, logged in as carl; the agent stand-in plays the other phone. */
/**
 * Each job runs in a test class (so a JVM) of its own: Robolectric gives every test a new application, and the
 * call screens the SDK starts reach only the first test of a JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CallScreenTestBase {

    protected static final String ME = "carl";
    /**
     * Screens built so far, in start order. Finished ones stay in the list, so screen() finds the
     * latest open one by scanning from the end.
     */
    protected final List<MainActivity> screens = new ArrayList<>();

    /** The peer's (decoded) and the own camera's (preview) frames as the call preview gets them. */
    protected static class FrameCounter implements ICameraVoipDataCallback {
        /**
         * The counters are atomic and lastFront is volatile because the camera and VoIP callbacks
         * may arrive on threads other than the test's.
         */
        final AtomicInteger preview = new AtomicInteger();
        final AtomicInteger decoded = new AtomicInteger();
        volatile boolean lastFront;

        public void onVoipPreviewDataCallback(VoipImage image) {
            // Records whether the latest preview frame came from the front camera.
            lastFront = image.isFrontCamera;
            preview.incrementAndGet();
        }

        public void onVoipDecodedDataCallback(VoipImage image) {
            decoded.incrementAndGet();
        }

        public void remoteVideoChanged(boolean isFront) {
        }
    }

    /** The application the SDK was brought up with (Robolectric gives each test a new one). */
    protected static android.app.Application app;

    @Before
    public void setUp() throws Exception {
        // Set only once, so later tests keep looking up services and started activities on the
        // first test's application.
        if (app == null) {
            app = SdkTestEnv.app();
        }
        // the simulated phone is on Wi-Fi (Robolectric's default mobile network reads as 2G)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Sets type Wi-Fi, subtype 0, available and connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Logs in only for the first test in the JVM. Later tests only reinstall the default
        // handlers.
        SdkTestEnv.loggedIn(ME);
        // the incoming view's ring animation restarts itself from its end
        ShadowChoreographer.setPaused(true);
    }

    /** Lets the call tasks the test left finish on the main looper, which Robolectric clears between tests. */
    @After
    public void settle() throws Exception {
        // Runs 1500 ms of looper and service passes through SdkTestEnv.settle.
        SdkTestEnv.settle(1500);
    }

    /** Builds every call screen the app started; the one open now. */
    protected MainActivity screen() {
        Intent next;
        // Each started-activity intent is taken off the queue once. Intents for other activities,
        // or with no component, are dropped.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                // setup() runs the activity through create, start and resume, as if it were shown
                // on screen.
                screens.add(Robolectric.buildActivity(MainActivity.class, next).setup().get());
            }
        }
        // Scans from the newest, so a screen still open wins over older finished ones. Returns
        // null when every screen is finishing or none was started.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        return null;
    }

    protected boolean await(Callable<Boolean> condition) throws Exception {
        return SdkTestEnv.await(() -> {
            // The extra 20 ms clock step lets delayed UI posts come due, while SdkTestEnv.await
            // alone runs only what is due now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Called for what it does on the way: building any newly started screens.
            screen();
            return condition.call();
        });
    }

    protected static boolean shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static boolean status(CallState.Status s) {
        return CallState.getInstance().isStatus(s);
    }

    /** The call messages with peer, newest first. */
    protected static List<DuduMessage> calls(CGSDKClient sdk, String peer) {
        List<DuduMessage> out = new ArrayList<>();
        for (DuduMessage m : sdk.getMessages(peer, Integer.MAX_VALUE, 20)) {
            // Only types starting with video_call count, such as video_call_out. Other messages
            // and messages with a null type are skipped, and the order of getMessages is kept.
            if (m.getMsgType() != null && m.getMsgType().startsWith("video_call")) {
                out.add(m);
            }
        }
        return out;
    }

    /** Places a call as an app does and waits for the in-call page. */
    protected MainActivity callAndWaitLiving(CGSDKClient sdk, String peer, boolean cameraOff) throws Exception {
        Thread.sleep(900);
        sdk.call(peer, "");
        // The calling page is a started MainActivity, so it only appears once await has built it
        // through screen().
        assertTrue(await(() -> screen() != null));
        MainActivity a = screen();
        if (cameraOff) {
            // as a user would: once the camera the calling page starts is on, and the call knows it (the button reads it)
            assertTrue(await(() -> CameraHandler.getInstance_(app).getCameraStatus() == CameraHandler.CameraStatus.running
                    && CallState.getInstance().isMyCameraOpen()));
            a.findViewById(R.id.chat_calling_camera_btn).performClick();
        }
        // Living status alone is not enough: the page must also have switched to its living view,
        // with the calling view hidden.
        assertTrue(await(() -> status(CallState.Status.Living) && shown(a, R.id.call_living_view)));
        assertFalse(shown(a, R.id.call_calling_view));
        return a;
    }

    protected void hangUp(MainActivity a) throws Exception {
        Thread.sleep(900);
        a.findViewById(R.id.chat_living_hangup_btn).performClick();
        // Waits both for the page to finish and for the call service to go idle, so the next call
        // starts from idle.
        assertTrue(await(() -> a.isFinishing() && CallService.getInstance().isIdle()));
    }

    protected static JSONObject raw(DuduMessage m) {
        // The message's raw text is JSON, holding fields such as missed.
        return JSON.parseObject(m.getMsgRaw());
    }

    /** Rings the logged-in user, as the agent does for a call to itself, and waits for the incoming page. */
    protected MainActivity ring() throws Exception {
        Thread.sleep(900);
        // The JSON names carl as the caller, so carl is rung with his own id.
        IMService.getInstance_(app).videoCall(ME, "{\"id\":\"" + ME + "\",\"nickname\":\"Carl\"}");
        // Waits for the incoming status and for the response view to show on the newest open page.
        assertTrue(await(() -> screen() != null && status(CallState.Status.Incoming) && shown(screen(), R.id.call_response_view)));
        return screen();
    }
}
