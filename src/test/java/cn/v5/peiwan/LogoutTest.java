/*
 * Checks logout from the profile tab from start to end. A user is signed in with IM and game
 * tokens, logout is tapped, and the exit dialog is confirmed. The test then expects a login intent
 * flagged to stay, the main screen finishing, and the local session, the server session and the IM
 * connection all gone. Finally it starts a fresh login screen and expects it to start nothing
 * else, since no game token is left.
 */
package cn.v5.peiwan;

import static cn.v5.peiwan.OrdersTestEnv.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.evmeto.gamesdk.util.SdkUtils;

import cn.v5.peiwan.base.AppConfigHandler;
import cn.v5.peiwan.model.User;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.handler.SystemStatus;

/**
 * Logout from the profile tab: the game SDK's exit dialog, then the server's logout, IM's, and the
 * login screen, with the sessions cleared, so the next start stays there.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppTestEnv.start();
    }

    /** The text views with this text on the screen's windows (the exit dialog is one of its own). */
    private static List<TextView> findText(String text) {
        // Robolectric's window manager shadow keeps every root view that was added. That is how
        // the exit dialog's own window is reached.
        WindowManager wm = (WindowManager) SdkTestEnv.app().getSystemService(Context.WINDOW_SERVICE);
        List<TextView> found = new ArrayList<>();
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            collect(root, text, found);
        }
        return found;
    }

    /**
     * Walks depth-first: a view is matched before its children, and windows are visited in the
     * order the shadow lists them. found keeps that order, which the caller relies on when it
     * takes the last match.
     */
    private static void collect(View view, String text, List<TextView> found) {
        // contentEquals compares against the view's CharSequence directly, so styled text matches
        // too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    @Test
    public void logoutEndsTheSessionsAndGoesBackToLogin() throws Exception {
        User user = OrdersTestEnv.signIn("sid-logout", true);
        // Game tokens are stored so the logout has an SDK sign-in to end. hasToken is checked
        // after the logout.
        AppTestEnv.storeGameTokens(user.getId());
        MainActivity main = OrdersTestEnv.profileTab();

        tap(main.findViewById(R.id.profile_logout));
        List<TextView> quit = findText("退出");
        // the dialog's bottom exit button, after the corner one
        quit.get(quit.size() - 1).performClick();

        Intent login = AppTestEnv.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must carry force_stay_here set to true.
        assertTrue(login.getBooleanExtra("force_stay_here", false));
        assertTrue(main.isFinishing());
        // Clearing the session, the server logout and the IM disconnect finish asynchronously, so
        // all three are polled together.
        assertTrue(SdkTestEnv.await(() -> TextUtils.isEmpty(AppConfigHandler.getInstance(SdkTestEnv.app()).getSession())
                && AppTestEnv.appServer.userOfSession(user.getSessionId()) == null
                && !SystemStatus.getInstance_().isTcpConnected()));

        // the next start stays on the login screen: the game SDK's sign-in ended too
        assertFalse(SdkUtils.hasToken(SdkTestEnv.app()));
        // Builds a fresh login screen and drains the main looper. Any automatic move on to another
        // screen would show up as a started intent, and none may appear.
        Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppTestEnv.nextStarted());
    }
}
