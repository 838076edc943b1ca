/*
 * Runs the coach application flow from start to end under Robolectric. It fills a gallery content
 * provider with three JPEGs of different widths, opens the form from the profile tab, and picks
 * the three pictures through the image chooser. It then fills in the choices and text fields and
 * checks that the form refuses an empty phone number before it posts the application. The test app
 * server records what was posted. Decoding the widths back from the Base64 picture fields shows
 * which gallery file went to which field.
 */
package cn.v5.peiwan;

import static cn.v5.peiwan.OrdersTestEnv.started;
import static cn.v5.peiwan.OrdersTestEnv.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.v5.peiwan.base.AppConfig;
import cn.v5.peiwan.model.User;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.activity.ImageChooseActivity;
import me.torrenor.uisdk.ChatScreenTest;

/**
 * Joining as a coach from the profile tab: the form, its three pictures picked through the image
 * chooser, and the application the server receives.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinCoachTest {

    /**
     * Server path whose call count shows that a refused submit never reached the server.
     */
    private static final String APPLY = "/gameleveling/server/trainer/apply";

    @BeforeClass
    public static void servers() throws Exception {
        // Starts the test servers once, before any test of the class runs.
        AppTestEnv.start();
    }


    /**
     * Writes a solid-colour JPEG that is 48 pixels high and width pixels wide. Only the width
     * matters later: widthOf reads it back from the posted data to tell the three pictures apart.
     */
    private static void photo(File f, int rgb, int width) throws Exception {
        BufferedImage img = new BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        javax.imageio.ImageIO.write(img, "jpg", f);
    }

    /** A tap on the form's picture button, and the picture at that place of the chooser's grid picked. */
    private static void pick(JoinCoachActivity form, int button, int cell) throws Exception {
        // The form must start the chooser for a result with request code 505. The chooser is built
        // from that same intent, so it sees the form's extras.
        tap(form.findViewById(button));
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(505, pick.requestCode);
        ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.gridGallery);
        // The grid fills asynchronously, so the test waits until the wanted cell exists. Cell 0 is
        // the camera cell, so pictures start at index 1.
        assertTrue(SdkTestEnv.await(() -> grid.getChildCount() > cell));
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        // Hands the chooser's result code and data back to the form as if the chooser had
        // finished. This is how the picked picture reaches the form.
        shadowOf(form).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * Reverses what the form sent: Base64 becomes JPEG bytes, then a bitmap, whose width (60, 70
     * or 80) identifies the source file.
     */
    private static int widthOf(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return bitmap.getWidth();
    }

    @Test
    public void theFilledFormIsSentAndAnEmptyPhoneIsRefused() throws Exception {
        User user = OrdersTestEnv.signIn("sid-coach", false);
        // Points the gallery provider at a DCIM folder in app storage before the provider is
        // registered below.
        ChatScreenTest.Gallery.dir = new File(SdkTestEnv.app().getFilesDir(), "DCIM");
        ChatScreenTest.Gallery.dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            // Files p0, p1 and p2 get widths 60, 70 and 80, each in a different colour.
            photo(new File(ChatScreenTest.Gallery.dir, "p" + i + ".jpg"), 0x3366cc + i * 0x202000, 60 + i * 10);
        }
        // Registers the gallery provider under the media store authority, so the chooser's queries
        // list these files.
        Robolectric.setupContentProvider(ChatScreenTest.Gallery.class, MediaStore.AUTHORITY);
        MainActivity main = OrdersTestEnv.profileTab();
        // Waits for the product price table to load before the join entry is tapped.
        assertTrue(SdkTestEnv.await(() -> AppConfig.getProductPriceV3() != null));
        tap(main.findViewById(R.id.profile_join_to));
        JoinCoachActivity form = started(JoinCoachActivity.class);
        // each zone button shows one word, its picture's
        String shown = AppTestEnv.describe(form.getWindow().getDecorView());
        // A split with limit -1 keeps trailing empty strings, so the part count minus one counts
        // occurrences even at the very end. For example, "xZ" split on "Z" gives ["x", ""], which
        // is one occurrence.
        assertEquals(1, shown.split("微信区", -1).length - 1);
        assertEquals(1, shown.split("QQ区", -1).length - 1);

        tap(form.btnJoinGameTypeUp);
        tap(form.btnJoinGameZoneQQ);
        tap(form.btnJoinGameSexFemale);
        ((EditText) form.findViewById(R.id.text_input_join_coach_wechat)).setText("wx-lucy");
        ((EditText) form.findViewById(R.id.text_input_join_coach_qq)).setText("10086");
        ((EditText) form.findViewById(R.id.text_input_join_coach_name)).setText("露西");
        // the grid: the camera cell, then the newest picture first (p2, p1, p0)
        pick(form, R.id.btn_join_coach_id, 3);
        pick(form, R.id.btn_join_coach_game_level, 2);
        pick(form, R.id.btn_join_coach_avatar, 1);
        // All three picture holders must be visible after the picks.
        assertTrue(form.holderImageId.isShown() && form.holderImageGameLevel.isShown() && form.holderImageAvatar.isShown());
        tap(form.findViewById(R.id.join_coach_time));
        // Picks item 2 of the play-time dialog. Its text is expected on the form now and in
        // playTime later.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("晚上", form.textCoachTime.getText().toString());
        tap(form.findViewById(R.id.join_coach_level));
        ShadowActivity.IntentForResult level = shadowOf(form).getNextStartedActivityForResult();
        GameLevelListView picker = Robolectric.buildActivity(GameLevelListView.class, level.intent).setup().get();
        // Picks position 4 of the level list. The picker's result comes back through
        // receiveResult, just like the chooser's.
        shadowOf((ListView) shadowOf(picker).getContentView()).performItemClick(4);
        shadowOf(form).receiveResult(level.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("钻石", form.textCoachLevel.getText().toString());

        // No phone number has been entered yet, so this submit must be refused with a toast and no
        // apply call.
        tap(form.btnJoinCoachSubmit);
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppTestEnv.appServer.calls(APPLY));

        form.editTextMobile.setText("13800000000");
        tap(form.btnJoinCoachSubmit);
        // A successful submit finishes the form. The posting is asynchronous, so the test polls.
        assertTrue(SdkTestEnv.await(form::isFinishing));
        Map<String, String> sent = AppTestEnv.appServer.trainerApplications().get(0);
        assertEquals(user.getId(), sent.get("userId"));
        // Only the up-type button was tapped, yet the sent game type holds two values, as asserted
        // here.
        assertEquals("amusement,scores", sent.get("gameType"));
        assertEquals("qq", sent.get("zone"));
        assertEquals("goddess", sent.get("type"));
        assertEquals("13800000000", sent.get("contactPhone"));
        assertEquals("wx-lucy", sent.get("wechatNo"));
        assertEquals("10086", sent.get("qqNo"));
        assertEquals("钻石", sent.get("division"));
        assertEquals("晚上", sent.get("playTime"));
        assertEquals("露西", sent.get("nickname"));
        // Cell 3 was p0 (60 wide) for the ID picture, cell 2 was p1 (70) for the game proof, and
        // cell 1 was p2 (80) for the cover picture.
        assertEquals(60, widthOf(sent.get("identityCard")));
        assertEquals(70, widthOf(sent.get("gameProve")));
        assertEquals(80, widthOf(sent.get("coverPicture")));
    }
}
