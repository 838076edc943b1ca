/*
 * Checks that a beauty template picked during a video call is set on the VoIP engine and stored in
 * the config. Face beauty is turned on, and a FrameCounter confirms the camera preview runs once
 * the call is living. The settings fragment is then added to a separate FragmentActivity, the last
 * listed template is clicked, and its index is compared with the adapter's selection, the engine's
 * faceBeautyMode field and the config. The call is hung up at the end.
 */
package me.torrenor.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.adapter.TemplateListAdapter;
import me.torrenor.mobilecg.fragment.JumpBeautySettingFragment;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.uisdk.activity.MainActivity;
import me.torrenor.voip.VoipAndroid;

/** A beauty template picked in the beauty settings while the camera previews in a call reaches the engine. */
public class CallBeautyTest extends CallScreenTestBase {

    /**
     * Reads a private field by reflection. Only fields declared on the object's own class are
     * found, not inherited ones.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void aTemplateChosenInTheBeautySettingsIsSetOnTheEngine() throws Exception {
        ConfigHandler.getInstance_(app).setFaceBeautyEnable(true);
        FrameCounter frames = new FrameCounter();
        CameraHandler.getInstance_(app).addListener(frames);
        MainActivity call = callAndWaitLiving(SdkTestEnv.sdk(), "gwen", false);
        assertTrue(await(() -> frames.preview.get() > 0));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpBeautySettingFragment settings = new JumpBeautySettingFragment();
        // commitNow adds the fragment at once, so its views exist for findViewById.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        RecyclerView templates = (RecyclerView) settings.findViewById(R.id.recycle_templates);
        TemplateListAdapter adapter = (TemplateListAdapter) templates.getAdapter();
        // Waits until more than one template is listed and laid out, so the picked item has a view
        // holder to click.
        boolean listed = await(() -> adapter.getItemCount() > 1 && templates.getChildCount() > 1);
        assertTrue(listed);
        // The last template is chosen. What the engine and the config receive is its index value,
        // not its position in the list.
        int pick = adapter.getItemCount() - 1;
        int index = adapter.getOneData(pick).getIndex();
        // The click goes to the cover image inside the item, not to the item view itself.
        templates.findViewHolderForAdapterPosition(pick).itemView.findViewById(R.id.img_template_cover).performClick();

        VoipAndroid engine = (VoipAndroid) field(VoipAndroidManager.getInstance_(app), "voip");
        assertEquals(index, adapter.getSelectIndex());
        assertEquals(index, field(engine, "faceBeautyMode"));
        assertEquals(index, ConfigHandler.getInstance_(app).getFaceBeautyTemplateIndex());

        // The listener is removed after hanging up, so the camera handler doesn't keep feeding
        // this counter after the test.
        hangUp(call);
        CameraHandler.getInstance_(app).removeListener(frames);
    }
}
