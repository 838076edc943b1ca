/*
 * Simulates pushes waking the app after a login that never ran the message service. A text is
 * queued on the server before login. After login only the main looper runs, so the push token
 * appears while no service runs and TCP stays down. A message_notice push must start the service
 * that fetches the text under notification 10119 and logs in. A later call_notice must open
 * MainActivity with need_reconnect, post notification 10114 and start MessageService.
 */
package me.torrenor.mobilecg;

import static me.torrenor.mobilecg.SdkTestEnv.app;
import static me.torrenor.mobilecg.SdkTestEnv.await;
import static me.torrenor.mobilecg.SdkTestEnv.sdk;
import static me.torrenor.mobilecg.SdkTestEnv.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.huawei.android.pushagent.api.PushManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.model.TextMessageData;
import me.torrenor.uisdk.activity.MainActivity;

/**
 * Pushes wake the app: the push provider's receiver starts the message service, which logs in to the
 * message server and fetches what was sent meanwhile, under a notification; a call notice also
 * notifies of the call and opens the incoming-call page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWakeUpTest {

    @Test
    public void aPushedMessageStartsTheServiceThatFetchesItAndACallNoticeOpensTheIncomingPage() throws Exception {
        SdkTestEnv.initialize();
        SdkTestEnv.server.addUser("pat", session("pat"), "pat", "");
        SdkTestEnv.server.addUser("olga", session("olga"), "olga", "");
        // Queued before the recipient logs in, so it can only arrive through the fetch the push
        // triggers.
        mail("pat", "olga", "are you up?");
        // logged in, but the message service has not run (as when the system stopped the app): Huawei push is set up
        sdk().handleLoginFromThirdPartener("olga", session("olga"), "olga", "");
        // Drops the service starts the login itself requested, so the null check below sees only
        // what came afterwards.
        shadowOf(app()).clearStartedServices();
        IConfig config = ConfigHandler.getInstance_(app());
        // idleUntil runs only the main looper, which lets the token arrive without running any
        // started service.
        assertTrue(idleUntil(() -> !config.getPushHuaweiToken().isEmpty()));
        assertNull(shadowOf(app()).peekNextStartedService());
        assertFalse(SystemStatus.getInstance_().isTcpConnected());

        PushManager.deliver(app(), "{\"action\":\"message_notice\",\"sender\":\"pat\"}".getBytes(StandardCharsets.UTF_8));

        assertTrue(await(() -> sdk().getMessages("pat", Integer.MAX_VALUE, 10).size() == 1));
        List<DuduMessage> got = sdk().getMessages("pat", Integer.MAX_VALUE, 10);
        assertEquals("are you up?", got.get(0).getMessageObject(TextMessageData.class).getText());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(10119));
        // the service fetches at its start and logs in meanwhile; the login cancels a call notice
        assertTrue(await(() -> SystemStatus.getInstance_().isTcpConnected()
                && !MainApp.getInstance().isLoadingOfflineMsg()));

        // Earlier activity starts are cleared so the read below returns the page the call notice
        // opens.
        shadowOf(app()).clearNextStartedActivities();
        PushManager.deliver(app(), "{\"action\":\"call_notice\",\"sender\":\"pat\"}".getBytes(StandardCharsets.UTF_8));
        // Runs what the push posted to the main looper before the started intents are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("need_reconnect", false));
        assertNotNull(shadowOf(notifications).getNotification(10114));
        assertEquals(MessageService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Has the IM server keep a text from one user to another, as the message server does for a user
     * who is away (its POST /internal/mail).
     */
    public static void mail(String from, String to, String text) throws IOException {
        // Each field is URL-encoded. The content is the JSON of a TextMessageData, the uuid is
        // random so repeated mails stay distinct, and create_time is the current time in
        // milliseconds.
        String form = "to=" + enc(to) + "&sender=" + enc(from) + "&type=text&content="
                + enc(JSON.toJSONString(new TextMessageData(text))) + "&uuid=" + UUID.randomUUID()
                + "&create_time=" + System.currentTimeMillis();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SdkTestEnv.server.getPort()
                + "/internal/mail").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is closed before getResponseCode, which sends the request and reads the status;
        // anything but 200 fails the test.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private static String enc(String s) throws IOException {
        // For example, "are you up?" becomes "are+you+up%3F": spaces turn into plus signs.
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Runs the main looper (not the services) until the condition holds; false after 10 s. */
    private static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // Each round idles once, checks the condition, then sleeps 20 ms so other threads can
        // progress, until the 10 s deadline passes. An exception from the condition ends the loop
        // and propagates.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
