/*
 * Checks the two promotions fetched from the API server: a splash image downloaded at init and
 * cached on disk, and a bubble shown after the login check whose button opens its target page.
 * Each test serves a generated PNG, registers a one-item promotion list for a position, then
 * initializes the SDK so that fetch picks it up.
 */
package com.evmeto.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.gamesdk.h5.DouyuWebActivity;
import com.evmeto.gamesdk.util.PopupManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.SdkTestEnv;

/**
 * The promotions the SDK loads from the API server: the splash image at init, the bubble at login.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkPopupTest {

    /**
     * Encodes a solid red PNG of the given size. The distinct sizes (40x30 and 20x20) let the
     * splash test prove that the decoded bitmap is the served image.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Builds one promotion in the server's list format: a single-element array carrying the title,
     * button text, button target and image URL. Content and button action are fixed.
     */
    private static JSONArray detail(String id, String title, String button, String target, String image) {
        JSONObject detail = new JSONObject();
        detail.put("id", id);
        detail.put("mt_title", title);
        detail.put("mt_content", "内容");
        detail.put("mt_btn_txt", button);
        detail.put("mt_btn_action", "0");
        detail.put("mt_btn_target", target);
        detail.put("mt_img", image);
        JSONArray details = new JSONArray();
        details.add(detail);
        return details;
    }

    @Test
    public void splashIsLoadedAtInitAndKept() throws Exception {
        String image = GameSdkTestEnv.server().putFile("splash.png", png(40, 30));
        // Registered before init() because the splash is fetched during init.
        GameSdkTestEnv.server.setPosition(2, "splash", detail("s1", "", "", "", image));

        GameSdkTestEnv.init();
        // The file is written in the background, so the test waits for it before decoding it. A
        // decoded size of 40 by 30 shows the cached file holds the served image at its own size.
        File cached = new File(new File(SdkTestEnv.app().getFilesDir(), "douyusdk"), "splash.jpg");
        assertTrue(SdkTestEnv.await(cached::exists));
        Bitmap splash = PopupManager.getSplashBitmap(SdkTestEnv.app());
        assertEquals(40, splash.getWidth());
        assertEquals(30, splash.getHeight());
    }

    @Test
    public void bubbleShowsAfterLoginAndOpensItsPage() throws Exception {
        String image = GameSdkTestEnv.server().putFile("bubble.png", png(20, 20));
        String target = GameSdkTestEnv.server.url() + "/v1/game/event";
        GameSdkTestEnv.server.setPosition(1, "bubble", detail("b1", "新活动", "去看看", target, image));
        GameSdkTestEnv.init();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Stored tokens make checkLoginState treat the player as signed in, and that is what
        // brings up the bubble.
        GameSdkTestEnv.storeTokens("player7");

        DouyuGameSdk.getInstance().checkLoginState(game, new GameSdkTestEnv.Result());
        assertTrue(SdkTestEnv.await(() -> !GameSdkTestEnv.findText("新活动").isEmpty()));

        // The click both removes the bubble from every window and starts DouyuWebActivity with the
        // target URL in its "params" extra.
        GameSdkTestEnv.findText("去看看").get(0).performClick();
        assertTrue(GameSdkTestEnv.findText("新活动").isEmpty());
        Intent page = shadowOf(SdkTestEnv.app()).getNextStartedActivity();
        assertEquals(DouyuWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(target, ((DouyuSdkParams) page.getSerializableExtra("params")).get("url", null));
    }
}
