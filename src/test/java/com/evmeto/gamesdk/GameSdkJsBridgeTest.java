/*
 * Opens DouyuWebActivity on a URL page with tokens stored and calls the page's bridge methods
 * directly through GameSdkTestEnv.js. The bridge must answer with the app id, the configured OAuth
 * id, the stored access token and an uppercase hex MD5 signature of the order fields.
 */
package com.evmeto.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evmeto.gamesdk.h5.DouyuWebActivity;
import com.evmeto.gamesdk.h5.cashier.UrlPage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.SdkTestEnv;

/**
 * The page's questions to the JS bridge "dysdk": app id, OAuth id, access token and a signature.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkJsBridgeTest {

    @Test
    public void bridgeAnswersThePage() throws Exception {
        GameSdkTestEnv.init();
        // storeTokens returns the access token it stored, which the bridge must hand to the page
        // unchanged.
        String token = GameSdkTestEnv.storeTokens("player5");
        DouyuWebActivity.start(SdkTestEnv.app(), UrlPage.class,
                new DouyuSdkParams().put("url", GameSdkTestEnv.server.url() + "/v1/game/page"));
        // start only launches an intent, so the activity is built from the intent it started.
        Intent intent = shadowOf(SdkTestEnv.app()).getNextStartedActivity();
        DouyuWebActivity web = Robolectric.buildActivity(DouyuWebActivity.class, intent).setup().get();
        Object bridge = GameSdkTestEnv.bridge(web);

        assertEquals(GameSdkTestEnv.APP_ID, GameSdkTestEnv.js(bridge, "Js_call_Java_Get_AppId"));
        assertEquals("YOUR_DOUYU_APP_ID", GameSdkTestEnv.js(bridge, "Js_call_Java_Get_OauthId"));
        assertEquals(token, GameSdkTestEnv.js(bridge, "Js_call_Java_Get_Access_Token"));

        // The expected signature is built here: the fields appear in the order amount, order_id,
        // not in the JSON's order, joined as key=value with &, and followed by key=YOUR_SIGN_KEY.
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest("amount=100&order_id=7&key=YOUR_SIGN_KEY".getBytes(StandardCharsets.UTF_8));
        StringBuilder expected = new StringBuilder();
        for (byte b : md5) {
            // b & 0xff keeps each byte in 0..255, so every byte prints as exactly two uppercase
            // hex digits.
            expected.append(String.format("%02X", b & 0xff));
        }
        assertEquals(expected.toString(),
                GameSdkTestEnv.js(bridge, "Js_call_Java_Sign", "{\"order_id\":\"7\",\"amount\":\"100\"}"));
    }
}
