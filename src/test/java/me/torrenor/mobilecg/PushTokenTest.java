/*
 * Checks the push setup that follows login on a device with no maker-specific push: the token is
 * registered, flagged as uploaded and stored on the IM server.
 */
package me.torrenor.mobilecg;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;

/** After login the push provider PushHandler picks registers, and its token goes to the IM server. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void onAPhoneOfNoPushMakerHuaweiPushIsUsedAndItsTokenIsUploaded() throws Exception {
        SdkTestEnv.initialize();
        // Set before login because the uploaded token carries this name as a suffix, as in token +
        // "@default".
        SdkTestEnv.sdk().setPushConfigName("default");
        SdkTestEnv.login("nora");
        IConfig config = ConfigHandler.getInstance_(SdkTestEnv.app());

        // neither a Xiaomi nor a Huawei phone, and no Google Play services: Huawei push by default
        assertTrue(await(config::getTokenUploaded));
        assertEquals("6", config.getPushProvider());
        String token = config.getPushHuaweiToken();
        assertFalse(token.isEmpty());
        // The server keeps the suffixed token paired with the provider, and that provider must
        // match the one in the local config.
        assertArrayEquals(new String[]{token + "@default", "6"}, SdkTestEnv.server.pushToken("nora"));
    }
}
