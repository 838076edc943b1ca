/*
 * Sets up and drives the SDK environment that the Robolectric tests run in. initialize() starts an
 * ImApiServer, points both server properties at it, initializes the SDK singleton and installs the
 * default handlers. loggedIn() does that plus a login only once per JVM, and uses the static
 * server field to tell whether setup has already happened. Robolectric only records started
 * services, so runServices() drains the shadow application's queue of started-service intents and
 * runs each one through a cached ServiceController. await() and settle() mix that with idling the
 * main looper, so SDK work posted to either side keeps moving.
 */
package me.torrenor.mobilecg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import imserver.ImApiServer;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.uisdk.CGSDKClientCreator;

/**
 * Brings the IM SDK up as an app does, against the IM API server's stand-in on this machine, and
 * plays the Android system's part that Robolectric leaves out: it runs the services the SDK starts.
 * Each test class runs in a JVM of its own (surefire), since the SDK's singletons live for the process.
 */
public final class SdkTestEnv {

    /**
     * The app key handed to the SDK's initialize call.
     */
    public static final String APP_KEY = "1000";

    /**
     * Stays null until initialize() runs. loggedIn() and DBHandlerTest read null to mean the SDK
     * has not yet been brought up in this JVM.
     */
    public static ImApiServer server;
    /**
     * Service controllers keyed by class name, so each service is created once and later start
     * intents reach that same instance. The map is static, so it lasts for the whole JVM, as the
     * SDK does.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private SdkTestEnv() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static CGSDKClient sdk() {
        return CGSDKClientImpl.getInstance();
    }

    /**
     * The session token is given to the server in login(), and the same string goes to the SDK so
     * the two match: uid bob gives session-bob.
     */
    public static String session(String uid) {
        return "session-" + uid;
    }

    /** Starts the API server's stand-in, points the SDK at it and initializes the SDK. */
    public static CGSDKClient initialize() throws IOException {
        setUpGraphics();
        server = new ImApiServer(0).start();
        // The URL is built from the port that the started server reports.
        String url = "http://127.0.0.1:" + server.getPort();
        // Both the main and backup host properties get the same URL, so the main host and the
        // backup host are one server. They are set before the SDK is initialized.
        System.setProperty("me.torrenor.server", url);
        System.setProperty("me.torrenor.server.back", url);
        sdk().initialize(app(), APP_KEY);
        // the SDK's own push settings: the app's Application (MainApplication) has turned the providers off
        sdk().pushConfig("1", true);
        sdk().pushConfig("6", true);
        sdk().pushConfig("7", true);
        // The default handlers are installed after the SDK is initialized and its push settings
        // are made.
        installDefaults();
        return sdk();
    }

    /**
     * Robolectric's native graphics set up their JNI class table on first use, with the JNIEnv of
     * whichever thread came last when two threads come at once (the process then aborts with "Class
     * not found: java/nio/..."): a decode on the test's own thread sets it up before the app's
     * background threads decode.
     */
    private static void setUpGraphics() throws IOException {
        // An empty file is enough: the decode only has to reach the native code, and its result, a
        // failed decode, is thrown away.
        File empty = File.createTempFile("graphics", ".png");
        try (FileInputStream in = new FileInputStream(empty)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        empty.delete();
    }

    /**
     * The handlers an app gets from CGSDKClientCreator.create() when it sets none of its own, on the
     * application of the running test (Robolectric makes one per test).
     */
    public static void installDefaults() {
        new CGSDKClientCreator(app()).create();
    }

    /**
     * For the test classes whose tests all run with uid logged in: brings the SDK up and logs in
     * once for the JVM, and waits until the login is through.
     */
    public static CGSDKClient loggedIn(String uid) throws Exception {
        // server doubles as the once-per-JVM flag. The first test initializes and logs in, and
        // later tests only reinstall the default handlers.
        if (server == null) {
            initialize();
            login(uid);
            // logged in, and the offline messages fetched (live ones are dropped until then)
            if (!await(() -> SystemStatus.getInstance_().isTcpConnected()
                    && !MainApp.getInstance().isLoadingOfflineMsg())) {
                throw new AssertionError("no login");
            }
        } else {
            // Later tests get a new Application from Robolectric, so the default handlers are made
            // again on it. The login from the first test stays in place.
            installDefaults();
        }
        return sdk();
    }

    /** Logs uid in as the app does after its own login. */
    public static void login(String uid) {
        // The user is added to the server before the SDK logs in with the same uid and session.
        server.addUser(uid, session(uid), uid, "");
        sdk().handleLoginFromThirdPartener(uid, session(uid), uid, "");
        // Services that the login starts are run right away instead of waiting for a later await
        // or settle.
        runServices();
    }

    /**
     * Runs the main looper and the services for ms, so that what a test left (call tasks, EventBus's
     * main-thread posts) finishes before Robolectric clears the looper for the next test: a post
     * cleared there leaves EventBus's main-thread poster waiting for it, and later tests' main-thread
     * events are never delivered.
     */
    public static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock on by 20 ms, running the posts due by then, and
            // sleeps 20 ms of real time for background threads. The loop ends on wall-clock time,
            // so settle(1500) makes at most about 75 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices();
            Thread.sleep(20);
        }
    }

    /** Creates (once) and starts every service the SDK asked for. */
    public static void runServices() {
        Intent next;
        // getNextStartedService takes the intent off the queue, so each start is handled once.
        // Services started while a command runs are picked up by this same loop.
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // create() runs only the first time a class is seen. That first intent is also
                // given to buildService.
                controller = Robolectric.buildService(serviceClass(name), next).create();
                services.put(name, controller);
            }
            // Every start request, the first included, gets its own startCommand with its intent,
            // using flags 0 and start id 1.
            controller.withIntent(next).startCommand(0, 1);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            // The cast is unchecked: the name comes from the started intent's component and is
            // taken to name a Service subclass.
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the started services until the condition holds; false after 10 s. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only the posts due now and does not move the clock forward, unlike
            // settle's idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            // The condition is checked after each pass, so a condition that already holds returns
            // true after one pass. The 10 s limit is measured on wall-clock time.
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
