/*
 * Checks that a third-party login with an empty session never reaches the message server. It then
 * checks that a real login connects TCP, reports loginSuccess to system listeners and broadcasts a
 * successful TCP login.
 */
package me.torrenor.mobilecg;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.intent.TCPLoginIntent;
import me.torrenor.mobilecg.sdk.CGSDKClient;

@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {

    @Test
    public void loginWithoutSessionStaysOutAndWithSessionLogsIn() throws Exception {
        CGSDKClient sdk = SdkTestEnv.initialize();
        SystemListenerRecorder listener = new SystemListenerRecorder();
        sdk.addSystemListener(listener);
        List<Boolean> tcpLogins = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(SdkTestEnv.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each open_login_tcp broadcast is parsed by TCPLoginIntent and its success flag
                // kept, so failed and successful attempts are both counted.
                tcpLogins.add(TCPLoginIntent.build(intent).success);
            }
        }, new IntentFilter("me.torrenor.open_login_tcp"));

        // without a session the SDK does not go to the message server at all
        sdk.handleLoginFromThirdPartener("alice", "", "alice", "");
        // Services run before and after a pause, so work queued by the first run still gets its
        // turn; nothing at all may be reported.
        SdkTestEnv.runServices();
        Thread.sleep(500);
        SdkTestEnv.runServices();
        assertTrue(listener.events.isEmpty() && tcpLogins.isEmpty());
        assertFalse(SystemStatus.getInstance_().isTcpConnected());

        SdkTestEnv.login("alice");
        // Polls until both the listener event and a true broadcast have arrived, in either order.
        assertTrue(await(() -> listener.events.contains("loginSuccess") && tcpLogins.contains(true)));
        assertTrue(SystemStatus.getInstance_().isTcpConnected());
    }
}
