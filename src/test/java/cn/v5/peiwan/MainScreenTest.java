/*
 * Exercises MainActivity against the test app server. It covers tab switching and which tab's
 * views are shown, the new-message mark, keeping the tab and fragment count over recreation, the
 * banner that opens a web page, and the home tab's order flow, which refuses an order until a
 * division is picked. Each test builds its own MainActivity with login set to false. Every tap
 * goes through a helper that idles the main looper, so the views settle before the asserts.
 */
package cn.v5.peiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.v5.peiwan.base.AppConfig;
import cn.v5.peiwan.web.WebActivity;
import me.torrenor.mobilecg.SdkTestEnv;

/**
 * The main screen: its three tabs, the new-message mark, and the home tab's banner, price table,
 * choices and order button, against the app server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppTestEnv.start();
    }

    /**
     * Builds the main screen with the login extra set to false and runs it through setup, the same
     * way profileTab does.
     */
    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(SdkTestEnv.app(), MainActivity.class).putExtra("login", false)).setup().get();
    }

    /** A tap, then the main looper runs (the views take one tap per frame). */
    private static void tap(View view) {
        // performClick returns true only when a click listener ran, so a tap on a view with no
        // listener fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTabsSwitchAndAMessageOnAnotherTabShowsTheMark() throws Exception {
        MainActivity main = open();
        // The home tab is selected at start, and its order button is visible.
        assertTrue(main.homeTabMain.isSelected());
        assertTrue(main.findViewById(R.id.order_button).isShown());

        tap(main.homeTabMy);
        assertTrue(main.homeTabMy.isSelected());
        assertTrue(main.findViewById(R.id.profile_logout).isShown());
        // isShown checks the whole ancestor chain, so views of a tab that is not selected report
        // false.
        assertTrue(!main.findViewById(R.id.order_button).isShown());

        tap(main.homeTabChat);
        assertTrue(main.homeTabChat.isSelected());
        assertTrue(!main.findViewById(R.id.profile_logout).isShown());

        tap(main.homeTabMain);
        // The mark starts hidden. A text from another user while the home tab is showing must make
        // it visible. The message arrives asynchronously, so the test polls.
        assertEquals(View.GONE, main.msgNote.getVisibility());
        SdkTestEnv.login("mia");
        SdkTestEnv.sdk().sendTextMessage("mia", "hello", false);
        assertTrue(SdkTestEnv.await(() -> main.msgNote.getVisibility() == View.VISIBLE));

        tap(main.homeTabChat);
        // Opening the chat tab hides the mark again.
        assertEquals(View.GONE, main.msgNote.getVisibility());
    }

    @Test
    public void aRecreatedScreenKeepsItsTabAndItsPagers() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(SdkTestEnv.app(), MainActivity.class).putExtra("login", false)).setup();
        tap(screen.get().homeTabMy);
        // This is the fragment count after the profile tab was opened. Recreation must restore the
        // same number, not add fresh pagers on top.
        int pagers = screen.get().getSupportFragmentManager().getFragments().size();

        // recreate runs the full destroy-and-create cycle with saved state. The looper is idled so
        // that restored fragments are attached before the checks.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // From here on, screen.get() returns the new instance, not the one tapped above.
        MainActivity main = screen.get();
        assertEquals(pagers, main.getSupportFragmentManager().getFragments().size());
        assertTrue(main.homeTabMy.isSelected());
        assertTrue(main.findViewById(R.id.profile_logout).isShown());
        assertTrue(!main.findViewById(R.id.order_button).isShown());
    }

    @Test
    public void theBannerLoadsAndATapOpensItsPage() throws Exception {
        MainActivity main = open();
        // The banner's pages live in the RecyclerView that is the first child of the game_banner
        // group.
        RecyclerView pages = (RecyclerView) ((android.view.ViewGroup) main.findViewById(R.id.game_banner)).getChildAt(0);

        // Waits for both banner entries from the server and for at least one page to be laid out
        // before tapping.
        assertTrue(SdkTestEnv.await(() -> pages.getAdapter().getItemCount() == 2 && pages.getChildCount() > 0));
        tap(pages.getChildAt(0));

        Intent web = AppTestEnv.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The first page opens WebActivity with a URL under the server's files path.
        assertEquals(AppTestEnv.appServer.url() + "/files/event1.html", web.getStringExtra("url"));
    }

    @Test
    public void aDivisionChosenIsShownAndOrderedWithTheZoneAndCount() throws Exception {
        MainActivity main = open();
        assertTrue(SdkTestEnv.await(() -> AppConfig.getProductPriceV3() != null));

        tap(main.findViewById(R.id.order_button));
        // Without a division, the order button only shows a toast and starts nothing.
        assertEquals("请选择游戏段位", ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppTestEnv.nextStarted());

        tap(main.findViewById(R.id.btn_server_qq));
        tap(main.findViewById(R.id.btn_game_num_2));
        tap(main.findViewById(R.id.select_game_division));
        // The division list is opened for a result. The picker is built from the same intent, and
        // its list holds five levels.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GameLevelListView.class.getName(), pick.intent.getComponent().getClassName());
        GameLevelListView picker = Robolectric.buildActivity(GameLevelListView.class, pick.intent).setup().get();
        ListView list = (ListView) shadowOf(picker).getContentView();
        assertEquals(5, list.getCount());
        // Position 2 picks the level whose text is checked below. Choosing it finishes the picker,
        // and the RESULT_OK code is checked at the end.
        shadowOf(list).performItemClick(2);
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("黄金", ((TextView) main.findViewById(R.id.text_selected_game_division)).getText().toString());

        tap(main.findViewById(R.id.order_button));
        Intent order = AppTestEnv.nextStarted();
        assertNotNull(order);
        assertEquals(OrderActivityV3.class.getName(), order.getComponent().getClassName());
        // The extras combine the product for the chosen level, its unit fee of 20, the zone from
        // btn_server_qq, the division, and the count of 2 from btn_game_num_2.
        assertEquals("p-gold", order.getStringExtra("product_id"));
        assertEquals("20", order.getStringExtra("fee"));
        assertEquals("QQ大区", order.getStringExtra("zone"));
        assertEquals("黄金", order.getStringExtra("division"));
        assertEquals(2, order.getIntExtra("num", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }
}
