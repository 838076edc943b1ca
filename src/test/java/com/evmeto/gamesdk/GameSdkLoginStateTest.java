/*
 * Checks DouyuGameSdk.checkLoginState against the test server in four cases. With no stored tokens
 * the callback reports -101 at once; with valid tokens it returns a sid and the stored openid.
 * Past the short term the SDK refreshes the token once and repeats the sid request, keeping the
 * tokens; past the long term it reports -101 and clears them. Call counters read before the check
 * make the counts relative to whatever earlier tests sent to the server.
 */
package com.evmeto.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evmeto.gamesdk.util.SdkUtils;
import com.evmeto.gamesdk.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.SdkTestEnv;

/**
 * DouyuGameSdk.checkLoginState as the app's login screen calls it, with and without stored tokens,
 * and the server's answers for tokens out of their short (901) and long (902) term.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkLoginStateTest {

    /**
     * A fresh plain activity per test, used as the SDK's context and for reading its stored
     * values.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        GameSdkTestEnv.init();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void withoutTokensReportsNotLoggedIn() throws Exception {
        GameSdkTestEnv.Result result = new GameSdkTestEnv.Result();
        DouyuGameSdk.getInstance().checkLoginState(game, result);
        // Done is asserted without waiting, so with no tokens the callback runs during the call
        // itself.
        assertTrue(result.done);
        assertEquals("-101", result.errorCode);
    }

    @Test
    public void storedTokensAreCheckedWithTheServer() throws Exception {
        GameSdkTestEnv.storeTokens("player2");
        GameSdkTestEnv.Result result = new GameSdkTestEnv.Result();
        DouyuGameSdk.getInstance().checkLoginState(game, result);
        assertTrue(SdkTestEnv.await(() -> result.done));
        assertNull(result.errorCode);
        // params.get takes a default, so null means the key is absent.
        assertNotNull(result.params.get("sid", null));
        // The reported openid must be the one stored under openid.
        assertEquals(SpUtils.getString2(game, "openid"), result.params.get("openid", null));
    }

    @Test
    public void shortExpiryRefreshesTheTokenAndRunsTheRequestAgain() throws Exception {
        String token = GameSdkTestEnv.storeTokens("player3");
        GameSdkTestEnv.server.expireShort(token);
        // Counts are taken after the expiry is set and before the check, so the later asserts
        // measure only this login check.
        int refreshes = GameSdkTestEnv.server.calls("/v1/game/refreshToken");
        int sidCalls = GameSdkTestEnv.server.calls("/v1/game/sid");

        GameSdkTestEnv.Result result = new GameSdkTestEnv.Result();
        DouyuGameSdk.getInstance().checkLoginState(game, result);
        assertTrue(SdkTestEnv.await(() -> result.done));

        assertNull(result.errorCode);
        assertNotNull(result.params.get("sid", null));
        // One refresh and two sid calls: the first sid request meets the short expiry, the refresh
        // gets a new token, and the same request runs again.
        assertEquals(refreshes + 1, GameSdkTestEnv.server.calls("/v1/game/refreshToken"));
        assertEquals(sidCalls + 2, GameSdkTestEnv.server.calls("/v1/game/sid"));
        // The refreshed tokens stay stored.
        assertTrue(SdkUtils.hasToken(game));
    }

    @Test
    public void longExpiryClearsTheTokens() throws Exception {
        String token = GameSdkTestEnv.storeTokens("player4");
        GameSdkTestEnv.server.expireLong(token);

        GameSdkTestEnv.Result result = new GameSdkTestEnv.Result();
        DouyuGameSdk.getInstance().checkLoginState(game, result);
        assertTrue(SdkTestEnv.await(() -> result.done));

        // The same -101 as with no tokens, and hasToken false shows the stored tokens were
        // removed.
        assertEquals("-101", result.errorCode);
        assertFalse(SdkUtils.hasToken(game));
    }
}
