/*
 * Checks that dropping the active network makes a logged-in client report netDisconnected and
 * close TCP. Restoring the network must bring a fresh loginSuccess with TCP connected again.
 */
package me.torrenor.mobilecg;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.sdk.CGSDKClient;

@RunWith(RobolectricTestRunner.class)
public class ImReconnectTest {

    @Test
    public void losingTheNetworkDisconnectsAndItsReturnLogsInAgain() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("alice");
        SystemListenerRecorder listener = new SystemListenerRecorder();
        // Added after login, so the loginSuccess it records comes from the reconnect.
        sdk.addSystemListener(listener);

        setNetwork(false);
        assertTrue(await(() -> listener.events.contains("netDisconnected")
                && !SystemStatus.getInstance_().isTcpConnected()));

        setNetwork(true);
        assertTrue(await(() -> listener.events.contains("loginSuccess")
                && SystemStatus.getInstance_().isTcpConnected()));
    }

    private static void setNetwork(boolean connected) {
        Context context = MainApp.getInstance();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a Wi-Fi network, subtype 0 and marked available, in the
        // requested state. The shadow only changes what ConnectivityManager reports.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast tells the app's receivers to look again; without it the change would go
        // unnoticed.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
