package me.torrenor.uisdk;

import static me.torrenor.mobilecg.SdkTestEnv.app;
import static me.torrenor.mobilecg.SdkTestEnv.await;
import static me.torrenor.mobilecg.SdkTestEnv.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.PushWakeUpTest;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.util.NotifyUtils;
import me.torrenor.uisdk.activity.ChatActivity;

/**
 * Message notifications, logged in as quinn: rose's texts are kept for quinn while the message
 * server link is down and arrive when it comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    @Test
    public void aMessageWhileNoChatIsOpenIsNotifiedATapOpensThatChatAndOneInTheOpenChatIsNot() throws Exception {
        SdkTestEnv.loggedIn("quinn");
        SdkTestEnv.server.addUser("rose", session("rose"), "rose", "");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        PushWakeUpTest.mail("rose", "quinn", "lunch?");
        reconnect();
        assertTrue(await(() -> notificationFrom(manager, "rose") != null));
        Notification notification = notificationFrom(manager, "rose");

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("rose", open.getStringExtra("from"));
        assertEquals("single_chat", open.getStringExtra("chat_type"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertTrue(await(() -> chat.getChatView().getChatListAdapter().getDatas().size() == 1));

        manager.cancelAll();
        Thread.sleep(1100); // past the second NotifyUtils keeps between one chat's notifications
        PushWakeUpTest.mail("rose", "quinn", "at noon");
        reconnect();
        assertTrue(await(() -> chat.getChatView().getChatListAdapter().getDatas().size() == 2));
        assertNull(notificationFrom(manager, "rose"));
    }

    @Test
    public void aTapOnAGroupMessageNotificationOpensTheGroupChat() throws Exception {
        SdkTestEnv.loggedIn("quinn");

        app().sendBroadcast(new Intent(NotifyUtils.NOTIFICATION_CLICK).putExtra("from", "300001").putExtra("is_group", true));
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(app()).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("300001", open.getStringExtra("from"));
        assertEquals("group_chat", open.getStringExtra("chat_type"));
    }

    /** The posted notification whose tap opens the chat with this id, or null. */
    private static Notification notificationFrom(NotificationManager manager, String id) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (n.contentIntent != null && id.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("from"))) {
                return n;
            }
        }
        return null;
    }

    /** Drops the network and brings it back: the SDK logs in to the message server again and fetches what was kept. */
    private static void reconnect() throws Exception {
        setNetwork(false);
        assertTrue(await(() -> !SystemStatus.getInstance_().isTcpConnected()));
        setNetwork(true);
        assertTrue(await(() -> SystemStatus.getInstance_().isTcpConnected() && !MainApp.getInstance().isLoadingOfflineMsg()));
    }

    private static void setNetwork(boolean connected) {
        Context context = MainApp.getInstance();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
