/*
 * Tests the bug report screen that VCloudHelper.feedBack opens. A report with a description, two
 * gallery images and a log file must reach the server as one zip named after the player. A report
 * with no description, no images and the log turned off must be refused with a toast, and nothing
 * may be sent. Both tests open the screen the same way. They count reports relative to the
 * server's total beforehand, because the server runs for the whole class.
 */
package cn.v5.peiwan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import cn.v5.peiwan.AppTestEnv;
import cn.v5.peiwan.MainActivity;
import cn.v5.peiwan.R;
import cn.v5.peiwan.bug.BugReportActivity;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.activity.ImageChooseActivity;
import me.torrenor.mobilecg.adapter.item.ImageGridItem;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.uisdk.ChatScreenTest;

/**
 * The bug report the game engine opens through VCloudHelper.feedBack: a description, picked images
 * and the system log go to the crash-report server (its stand-in) in one zip.
 */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppTestEnv.start();
    }

    /** The report screen as the engine opens it, over the main screen. */
    static BugReportActivity openReport() {
        // feedBack needs a running activity to start from. The report screen's intent is then
        // taken from this main screen's started activities.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VCloudHelper.feedBack("player1");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BugReportActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BugReportActivity.class, intent).setup().get();
    }

    static String toast() {
        // The toast uses a custom view, so its text is read from txt_tips rather than from the
        // usual toast text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_tips)).getText().toString();
    }

    @Test
    public void aReportWithTwoImagesAndTheLogReachesTheServerAsOneZip() throws Exception {
        // what the log writer (logcat, on a phone) left in the log folder
        File logDir = new File(FileHandler.getInstance_(SdkTestEnv.app()).getFileDirByType(IFileHandler.DataDir.LOG));
        // This content is later compared with the log entry in the zip.
        Files.write(new File(logDir, "vcloud.log").toPath(), "I VCloud: room 7 joined".getBytes(StandardCharsets.UTF_8));
        ChatScreenTest.Gallery.dir = new File(SdkTestEnv.app().getFilesDir(), "DCIM");
        ChatScreenTest.Gallery.dir.mkdirs();
        for (int i = 0; i < 2; i++) {
            // Creates two gallery files, p0 and p1, which the provider below lists.
            ChatScreenTest.photo(new File(ChatScreenTest.Gallery.dir, "p" + i + ".jpg"), 0x3366cc + i * 0x202000);
        }
        Robolectric.setupContentProvider(ChatScreenTest.Gallery.class, MediaStore.AUTHORITY);
        // This test's report will be the one at this index.
        int before = AppTestEnv.appServer.bugReports().size();

        BugReportActivity report = openReport();
        ((EditText) report.findViewById(R.id.edit_content)).setText("The room froze");
        Thread.sleep(850);   // the add cell takes no tap within 800 ms of the last one (the other test's)
        report.findViewById(R.id.list_attach).findViewById(R.id.img_attach).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(505, pick.requestCode);
        ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.gridGallery);
        // Expects the camera cell plus two pictures, and waits until the last cell's image has
        // loaded before selecting.
        assertTrue(SdkTestEnv.await(() -> grid.getChildCount() == 3
                && ((ImageGridItem) grid.getChildAt(2)).getImageLoadState() == ImageGridItem.SUCCESS));
        for (int i = 1; i <= 2; i++) {
            // Cells 1 and 2 are the pictures. Tapping each preview selects it, and the title's
            // right button confirms the choice.
            grid.getChildAt(i).findViewById(R.id.imgPreviewSingle).performClick();
        }
        chooser.findViewById(R.id.relative_title_right).performClick();
        // The chooser's data is fed back with RESULT_OK given explicitly.
        shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // the two compressed images, then the add cell
        android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) report.findViewById(R.id.list_attach)).getChildAt(0);
        assertTrue(SdkTestEnv.await(() -> row.getChildCount() == 3));

        report.findViewById(R.id.relative_title_right).performClick();
        // Submitting posts the zip. The screen finishes and shows the success toast, and the
        // server then holds one more report.
        assertTrue(SdkTestEnv.await(() -> report.isFinishing()));
        assertEquals(report.getString(R.string.report_bug_succ), toast());
        assertEquals(before + 1, AppTestEnv.appServer.bugReports().size());
        AppServer.BugReport received = AppTestEnv.appServer.bugReports().get(before);
        assertEquals("The room froze", received.desc);
        // The file name carries the player id that was passed to feedBack.
        assertTrue(received.fileName, received.fileName.startsWith("Android_player1_") && received.fileName.endsWith(".zip"));
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(received.file))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Entries are keyed by base name, so folders inside the zip don't matter.
                // ISO-8859-1 maps every byte to one char, so binary entries survive as strings.
                entries.put(new File(e.getName()).getName(), new String(zip.readAllBytes(), StandardCharsets.ISO_8859_1));
            }
        }
        // Expects four entries: the description, the log and the two images.
        assertEquals(entries.keySet().toString(), 4, entries.size());
        assertEquals("The room froze", entries.get("bug_desc.txt"));
        assertEquals("I VCloud: room 7 joined", entries.get("vcloud.log"));
        // An entry counts as an image when its first two bytes are 0xFF 0xD8, the JPEG
        // start-of-image marker.
        int images = 0;
        for (String content : entries.values()) {
            images += content.startsWith("\u00ff\u00d8") ? 1 : 0;   // JPEG files
        }
        assertEquals(2, images);
    }

    @Test
    public void anEmptyReportWithoutTheLogIsRefused() throws Exception {
        int before = AppTestEnv.appServer.bugReports().size();
        BugReportActivity report = openReport();
        // Waits past the same 800 ms tap window before any tap.
        Thread.sleep(850);
        // Turns the system log off, which leaves no description, image or log to send.
        report.findViewById(R.id.relative_system_log).performClick();
        report.findViewById(R.id.relative_title_right).performClick();
        // The refusal toast may appear after the click, so it is polled. Afterwards the screen
        // stays open and the server count is unchanged.
        assertTrue(SdkTestEnv.await(() -> ShadowToast.getLatestToast() != null
                && report.getString(R.string.report_bug_fail).equals(toast())));
        assertFalse(report.isFinishing());
        assertEquals(before, AppTestEnv.appServer.bugReports().size());
    }
}
