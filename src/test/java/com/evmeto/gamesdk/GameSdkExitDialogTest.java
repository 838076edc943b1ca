/*
 * Drives the SDK's exit dialog on a Robolectric activity and checks the result callback and the
 * float ball window. setUp prepares the test environment and builds a fresh activity for every
 * test, and floatBallShown detects the ball by scanning the environment's windows. The first test
 * logs in first, so the ball is showing before the exit. The other two open the dialog straight
 * away and check only the callback and the dialog's text.
 */
package com.evmeto.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.SdkTestEnv;

/**
 * DouyuGameSdk.showExitDialog as the app's profile page calls it: exiting logs out through the
 * callback and hides the float ball, from either exit button; cancelling reports the cancel code.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkExitDialogTest {

    /**
     * The activity that the SDK shows its dialog and float ball on; it is rebuilt before every
     * test.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // The environment is initialised before the activity is built, so each activity starts
        // from that state.
        GameSdkTestEnv.init();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The ball counts as shown when any window's root view is an ImageView; with no such window,
     * or no windows at all, this returns false.
     */
    private static boolean floatBallShown() {
        for (View root : GameSdkTestEnv.windows()) {
            if (root instanceof ImageView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void exitReportsSuccessAndHidesTheFloatBall() throws Exception {
        // The ball switch is turned on with a URL on the test server, so that the login below
        // brings up the ball.
        GameSdkTestEnv.server.setBallSwitch("1", GameSdkTestEnv.server.url() + "/v1/game/ball");
        GameSdkTestEnv.storeTokens("player6");
        GameSdkTestEnv.Result login = new GameSdkTestEnv.Result();
        DouyuGameSdk.getInstance().checkLoginState(game, login);
        // Both the login callback and the ball's window may arrive later, so the test polls until
        // both hold.
        assertTrue(SdkTestEnv.await(() -> login.done && floatBallShown()));

        GameSdkTestEnv.Result exit = new GameSdkTestEnv.Result();
        DouyuGameSdk.getInstance().showExitDialog(game, exit);
        // Both exit buttons carry the same label, so findText returns two views, the corner one
        // first.
        List<TextView> quit = GameSdkTestEnv.findText("退出");
        // the bottom row's exit button, after the corner one
        quit.get(quit.size() - 1).performClick();

        // A finished callback with a null error code means the exit succeeded; the missing cancel
        // label shows the dialog has closed.
        assertTrue(exit.done);
        assertNull(exit.errorCode);
        assertFalse(floatBallShown());
        assertTrue(GameSdkTestEnv.findText("取消").isEmpty());
    }

    @Test
    public void theCornerExitAlsoExits() throws Exception {
        GameSdkTestEnv.Result exit = new GameSdkTestEnv.Result();
        DouyuGameSdk.getInstance().showExitDialog(game, exit);
        // Index 0 is the corner exit button.
        GameSdkTestEnv.findText("退出").get(0).performClick();

        assertTrue(exit.done);
        assertNull(exit.errorCode);
    }

    @Test
    public void cancelReportsTheCancelCode() throws Exception {
        GameSdkTestEnv.Result exit = new GameSdkTestEnv.Result();
        DouyuGameSdk.getInstance().showExitDialog(game, exit);
        // Exactly one prompt shows that the dialog was opened once before cancelling.
        assertEquals(1, GameSdkTestEnv.findText("是否确定退出").size());
        GameSdkTestEnv.findText("取消").get(0).performClick();

        assertTrue(exit.done);
        // A cancel finishes the callback with the error code "-100" rather than a null code.
        assertEquals("-100", exit.errorCode);
        assertTrue(GameSdkTestEnv.findText("是否确定退出").isEmpty());
    }
}
