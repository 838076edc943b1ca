/*
 * Checks the push path when Build reports the manufacturer Xiaomi. The SDK is initialized, the
 * push config name is set to default, and otto logs in. The test then waits until the config says
 * the token is uploaded and compares the stored tokens with what the server got for otto.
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
import org.robolectric.shadows.ShadowBuild;

import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;

/** On a Xiaomi phone the push token comes from Xiaomi push's registration. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiPushTokenTest {

    @Test
    public void aXiaomiPhoneRegistersWithXiaomiPushAndUploadsThatToken() throws Exception {
        // Set before initialize, so the manufacturer is in place whenever the SDK reads it.
        ShadowBuild.setManufacturer("Xiaomi");
        SdkTestEnv.initialize();
        SdkTestEnv.sdk().setPushConfigName("default");
        SdkTestEnv.login("otto");
        IConfig config = ConfigHandler.getInstance_(SdkTestEnv.app());

        // await also runs the started services and the main looper, which the registration and
        // upload need in order to move forward.
        assertTrue(await(config::getTokenUploaded));
        assertEquals("7", config.getPushProvider());
        String token = config.getPushXiaomiToken();
        assertFalse(token.isEmpty());
        assertTrue(config.getPushHuaweiToken().isEmpty());
        // The server holds a token and a provider for otto. The token expected there is the Xiaomi
        // token followed by "@" and the push config name set above, so "default".
        assertArrayEquals(new String[]{token + "@default", "7"}, SdkTestEnv.server.pushToken("otto"));
    }
}
