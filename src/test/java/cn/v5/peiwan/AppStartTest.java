/*
 * Checks the launcher's login screen in three cases, all against the shared local servers. With no
 * stored game sign-in, the screen animates its clock, shows the login button and starts nothing.
 * With stored tokens, it starts the main activity by itself with login=false. With
 * force_stay_here, it stays and never asks the game server about the stored sign-in.
 */
package cn.v5.peiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.SdkTestEnv;

/**
 * The login screen, the launcher: it shows the turning clock and the login button, and goes on to
 * the main screen by itself when the game SDK holds a sign-in, unless told to stay.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppTestEnv.start();
    }

    @Test
    public void withoutASignInTheLoginScreenStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The clock's animation must already be running once setup() returns.
        assertNotNull(login.clockCircle.getAnimation());
        assertTrue(login.clockCircle.getAnimation().hasStarted());
        assertTrue(login.btnLoginDouyu.isShown());
        assertNotNull(login.btnLoginDouyu.getBackground());
        // the game SDK finds no stored sign-in: nothing is asked, nothing is started
        SdkTestEnv.await(() -> true);
        assertNull(AppTestEnv.nextStarted());
        // /v1/game/sid is the game server's path for checking a stored sign-in. No tokens means no
        // call.
        assertEquals(0, AppTestEnv.gameServer.calls("/v1/game/sid"));
    }

    @Test
    public void aStoredSignInGoesOnToTheMainScreen() throws Exception {
        // The tokens are saved the way the SDK saves them, so the login screen finds a prior
        // sign-in.
        AppTestEnv.storeGameTokens("player1");

        Robolectric.buildActivity(LoginActivity.class).setup();

        Intent[] main = new Intent[1];
        // A one-element array lets the lambda keep the intent it polls for.
        assertTrue(SdkTestEnv.await(() -> (main[0] = AppTestEnv.nextStarted()) != null));
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        // The default passed is true, so the test only passes if the extra was explicitly set to
        // false.
        assertFalse(main[0].getBooleanExtra("login", true));
    }

    @Test
    public void forcedToStayItDoesNotCheckTheStoredSignIn() throws Exception {
        AppTestEnv.storeGameTokens("player1");
        // This is a baseline, because the static servers and their call counts are shared with
        // earlier tests.
        int sidCalls = AppTestEnv.gameServer.calls("/v1/game/sid");

        Robolectric.buildActivity(LoginActivity.class,
                new Intent(SdkTestEnv.app(), LoginActivity.class).putExtra("force_stay_here", true)).setup();

        // The pause gives any background check time to reach the server before the counts are
        // compared.
        Thread.sleep(300);
        SdkTestEnv.await(() -> true);
        assertNull(AppTestEnv.nextStarted());
        assertEquals(sidCalls, AppTestEnv.gameServer.calls("/v1/game/sid"));
    }
}
