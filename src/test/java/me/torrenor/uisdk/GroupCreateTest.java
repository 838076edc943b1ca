/*
 * Walks the new-group flow: the name step, an avatar picked from a fake gallery and cropped, the
 * contact step, and the chat the finished group opens. gallery must run before any avatar pick,
 * because it writes the one picture and registers ChatScreenTest.Gallery as the media provider the
 * chooser reads. pickAndCrop then plays both started screens in order. Each result is fed back to
 * the screen that asked before the next pending start is read. The test checks what the screens
 * show and what the database and the local server end up holding.
 */
package me.torrenor.uisdk;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.activity.ImageChooseActivity;
import me.torrenor.mobilecg.adapter.item.ImageGridItem;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.views.crop.CropImageActivity;
import me.torrenor.uisdk.activity.ChatActivity;
import me.torrenor.uisdk.activity.CreateGroupActivity;
import me.torrenor.uisdk.activity.MyGroupsActivity;

/** Creating a group from the groups list, logged in as hal. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest {

    /** One picture in the phone's gallery. */
    static void gallery() throws Exception {
        // The photo is written under the app's files dir and the static Gallery.dir points there,
        // so the provider registered next lists this file.
        ChatScreenTest.Gallery.dir = new File(SdkTestEnv.app().getFilesDir(), "DCIM");
        ChatScreenTest.Gallery.dir.mkdirs();
        ChatScreenTest.photo(new File(ChatScreenTest.Gallery.dir, "g.jpg"), 0x66aa33);
        Robolectric.setupContentProvider(ChatScreenTest.Gallery.class, MediaStore.AUTHORITY);
        // the crop screen is started only with room for the picture on the phone's storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Picks the gallery's picture in the chooser the screen started (505) and crops it on the crop
     * screen (6709) the screen starts next; returns the cropped file.
     */
    static File pickAndCrop(Activity screen) throws Exception {
        // Takes the chooser off the pending starts, so the screen must have just been told to pick
        // an avatar.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageChooseActivity.class.getName(), pick.intent.getComponent().getClassName());
        ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.gridGallery);
        // Waits until the grid shows two cells and the second has loaded its image. The click then
        // picks that second cell, the one holding the gallery's picture.
        assertTrue(await(() -> grid.getChildCount() == 2
                && ((ImageGridItem) grid.getChildAt(1)).getImageLoadState() == ImageGridItem.SUCCESS));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The pick result must reach the screen first, because the crop request read next is only
        // started after it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop screen's menu text acts as its done button.
        cropper.findViewById(R.id.txt_icon_menu).performClick();   // done
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropped file's location comes back as the EXTRA_OUTPUT uri. A length of zero would
        // mean nothing was written there.
        Uri out = shadowOf(cropper).getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = new File(out.getPath());
        assertTrue(cropped.length() > 0);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        return cropped;
    }

    @Test
    public void aGroupWithANameAvatarAndTwoContactsOpensItsChatAndAGroupWithoutANameIsRefused() throws Exception {
        SdkTestEnv.loggedIn("hal");
        GroupScreensTest.contact("c3amy", "Amy");
        GroupScreensTest.contact("c3bob", "Bob");
        GroupScreensTest.contact("c3cid", "Cid");
        gallery();

        MyGroupsActivity groups = Robolectric.buildActivity(MyGroupsActivity.class).setup().get();
        ListView groupList = (ListView) groups.findViewById(R.id.list_my_groups);
        // An empty groups list shows the "no group" layout. Waiting for it makes sure the screen
        // has loaded before the new-group button is tapped.
        assertTrue(await(() -> groups.findViewById(R.id.layout_group_non).getVisibility() == View.VISIBLE));
        groups.findViewById(R.id.relative_title_right).performClick();
        Intent started = shadowOf(groups).getNextStartedActivity();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, started).setup().get();
        View next = create.findViewById(R.id.relative_title_right);

        // no name (blanks only): next stays disabled and a click keeps the name step
        EditText name = (EditText) create.findViewById(R.id.edit_group_name);
        // A name made only of blanks counts as no name.
        name.setText("   ");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.isEnabled());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The contacts list is absent and the name field is still present, so the click on the
        // disabled next did not move on.
        assertNull(create.findViewById(R.id.lstContcts));
        assertNotNull(create.findViewById(R.id.edit_group_name));

        // the avatar: picked, cropped, uploaded
        create.findViewById(R.id.iv_avatar).performClick();
        File cropped = pickAndCrop(create);
        // The latest dialog going away is taken as the sign that the upload is done.
        assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));   // uploaded

        name.setText("Hikers");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.isEnabled());
        // Lets more than 800 ms pass since the earlier click on next, the same spacing the test
        // keeps before every repeated click.
        Thread.sleep(850);
        next.performClick();
        assertTrue(await(() -> create.findViewById(R.id.lstContcts) != null));
        ListView contacts = (ListView) create.findViewById(R.id.lstContcts);
        // Waits for at least four rows and four laid-out children before picking, because only
        // laid-out children can be clicked.
        assertTrue(await(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() >= 4
                && contacts.getChildCount() >= 4));
        // With no contact picked yet, next is disabled again on this step.
        assertFalse(next.isEnabled());
        for (String who : new String[]{"Amy", "Cid"}) {
            for (int i = 0; i < contacts.getChildCount(); i++) {
                Object row = contacts.getAdapter().getItem(i);
                // Rows that are not contacts are skipped. Only Amy and Cid are picked, so Bob must
                // stay out of the group.
                if (row instanceof DuduContact && who.equals(((DuduContact) row).getShowName())) {
                    contacts.performItemClick(contacts.getChildAt(i), i, i);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.isEnabled());
        Thread.sleep(850);
        next.performClick();

        // Finishing the contact step creates the group, finishes this screen and starts the group
        // chat.
        assertTrue(await(() -> create.isFinishing()));
        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("group_chat", chat.getStringExtra("chat_type"));
        // The chat gets the whole group object plus its id under "from", and the two must agree.
        DuduGroup group = (DuduGroup) chat.getSerializableExtra("from_entity");
        assertEquals(group.getGroupId(), chat.getStringExtra("from"));
        assertEquals("Hikers", group.getGroupName());
        // The avatar was uploaded to the local test server and downloads back non-empty, and the
        // cropped file is still there.
        assertTrue(group.getAvatarUrl(), group.getAvatarUrl().startsWith("http://127.0.0.1"));
        assertTrue(ChatScreenTest.download(group.getAvatarUrl()).length > 0);
        assertTrue(cropped.exists());
        DBHandler db = DBHandler.getInstance_(SdkTestEnv.app());
        // Only the picked contacts became members: Amy and Cid are in, Bob is out.
        assertNotNull(db.getGroupContact(group.getGroupId(), "c3amy"));
        assertNotNull(db.getGroupContact(group.getGroupId(), "c3cid"));
        assertNull(db.getGroupContact(group.getGroupId(), "c3bob"));

        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Hikers", ((TextView) chatScreen.findViewById(R.id.txt_title)).getText().toString());

        // the groups list refreshed
        assertTrue(await(() -> groupList.getChildCount() == 1
                && groups.findViewById(R.id.layout_group_exist).getVisibility() == View.VISIBLE));
        assertEquals("Hikers", ((TextView) groupList.getChildAt(0).findViewById(R.id.txt_group_name)).getText().toString());
    }
}
