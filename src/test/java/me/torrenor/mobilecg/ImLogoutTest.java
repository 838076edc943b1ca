/*
 * Checks that logout after a full login drops the TCP connection and empties the stored session id
 * and uid. IMService must also no longer count as logged in to the message server.
 */
package me.torrenor.mobilecg;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.sdk.CGSDKClient;

@RunWith(RobolectricTestRunner.class)
public class ImLogoutTest {

    @Test
    public void logoutDisconnectsAndClearsTheSession() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("alice");
        ConfigHandler config = ConfigHandler.getInstance_(MainApp.getInstance());
        // A session must exist beforehand, or the emptiness checks after logout would prove
        // nothing.
        assertFalse(TextUtils.isEmpty(config.getSessionId()));

        sdk.logout();

        // The disconnect is polled for; only after it are the stored values checked.
        assertTrue(await(() -> !SystemStatus.getInstance_().isTcpConnected()));
        assertTrue(TextUtils.isEmpty(config.getSessionId()));
        assertTrue(TextUtils.isEmpty(config.getUid()));
        assertFalse(IMService.getInstance_(MainApp.getInstance()).messageServerIsLogined());
    }
}
