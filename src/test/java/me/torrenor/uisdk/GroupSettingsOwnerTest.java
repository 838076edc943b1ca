/*
 * Runs the owner's whole settings session on one group: edit name and description, change the
 * avatar, view all members, add one, remove one, clear the history and dismiss the group. The
 * helpers are shared with the member test. openSettings opens settings from a chat's title bar,
 * confirm presses the right-hand button of the latest dialog, and tapAction and tapRow click items
 * found by type or by uid. members counts the members on the settings strip. The steps run in
 * order on the same screens, and each later step counts the members the earlier ones left.
 */
package me.torrenor.uisdk;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.uisdk.activity.ChatActivity;
import me.torrenor.uisdk.activity.GroupContactAddActivity;
import me.torrenor.uisdk.activity.GroupContactRemoveActivity;
import me.torrenor.uisdk.activity.GroupContactsActivity;
import me.torrenor.uisdk.activity.GroupInfoEditActivity;
import me.torrenor.uisdk.activity.GroupSettingActivity;
import me.torrenor.uisdk.activity.view.ContactActionItem;

/**
 * The group settings as the group's owner, logged in as owen (one test: the screen takes the owner
 * from the stored login, which Robolectric clears after the first test).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsOwnerTest {

    static GroupSettingActivity openSettings(ChatActivity chat) {
        // The settings screen is started through the application, so its intent is read from the
        // application's shadow.
        chat.findViewById(R.id.txt_title_more).performClick();
        Intent intent = shadowOf(SdkTestEnv.app()).getNextStartedActivity();
        assertEquals(GroupSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GroupSettingActivity.class, intent).setup().get();
    }

    static void confirm() {
        // Runs pending main-thread work so the dialog has been shown; the check fails if the
        // latest dialog is not showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_right).performClick();
    }

    /** Taps the members strip's add (1) or remove (2) cell. */
    static void tapAction(GroupSettingActivity settings, int type) {
        GridView grid = (GridView) settings.findViewById(R.id.gv_group_contact);
        // Only laid-out children are searched, and the item's type tells the add cell from the
        // remove cell. Before the click, the cell must pass carriesAWord.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof ContactActionItem && ((ContactActionItem) item).getType() == type) {
                View cell = grid.getChildAt(i).findViewById(R.id.iv_avatar_contact);
                assertTrue(carriesAWord(cell));
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no action cell " + type);
    }

    /** A cell with no word of its own carries one on its picture: the middle row has more than one colour. */
    static boolean carriesAWord(View cell) {
        // The background must be a BitmapDrawable. Only fully opaque pixels on the middle row
        // count. For example, a row of one fill colour gives a set of size 1 and false, while fill
        // plus text in another colour gives 2 and true.
        Bitmap picture = ((BitmapDrawable) cell.getBackground()).getBitmap();
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < picture.getWidth(); x++) {
            int colour = picture.getPixel(x, picture.getHeight() / 2);
            if (Color.alpha(colour) == 255) {
                colours.add(colour);
            }
        }
        return colours.size() > 1;
    }

    static int members(GroupSettingActivity settings) {
        GridView grid = (GridView) settings.findViewById(R.id.gv_group_contact);
        int n = 0;
        // Counts only group-member items, so the add and remove cells on the strip are left out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            n += grid.getAdapter().getItem(i) instanceof DuduGroupContact ? 1 : 0;
        }
        return n;
    }

    /** Taps the list's row of the contact with this uid. */
    static void tapRow(ListView list, String uid) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows may be group members wrapping a contact or plain contacts, and any other row is
            // skipped. The helper fails when no laid-out row has the uid.
            DuduContact c = row instanceof DuduGroupContact ? ((DuduGroupContact) row).getContact()
                    : row instanceof DuduContact ? (DuduContact) row : null;
            if (c != null && uid.equals(c.getDuduUid())) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + uid);
    }

    @Test
    public void theOwnerEditsTheGroupManagesMembersClearsTheHistoryAndDismissesTheGroup() throws Exception {
        SdkTestEnv.loggedIn("owen");
        DuduContact ann = GroupScreensTest.contact("c5ann", "Ann");
        DuduContact ben = GroupScreensTest.contact("c5ben", "Ben");
        DuduContact cat = GroupScreensTest.contact("c5cat", "Cat");
        GroupScreensTest.contact("c5dan", "Dan");
        GroupCreateTest.gallery();
        DBHandler db = DBHandler.getInstance_(SdkTestEnv.app());
        String gid = GroupChatTest.group("Board", ann, ben, cat);
        ChatActivity chat = GroupChatTest.openFromGroupsList("Board");
        ((EditText) chat.findViewById(R.id.edit_chat_input)).setText("minutes");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // The one sent text gives the history something for the clear step to remove.
        assertTrue(await(() -> GroupChatTest.rows(chat).size() == 1 && GroupChatTest.rows(chat).get(0).getMsgStatus() == 1));

        GroupSettingActivity settings = openSettings(chat);
        assertEquals("Board", ((TextView) settings.findViewById(R.id.txt_group_name)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_edit).getVisibility());
        // Four members: the owner and the three contacts.
        assertTrue(await(() -> members(settings) == 4));

        // name and description
        settings.findViewById(R.id.img_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(settings).getNextStartedActivityForResult();
        // The editor is started for a result with request code 1003. It answers with result code
        // 200, which the test waits for and feeds back.
        assertEquals(1003, edit.requestCode);
        GroupInfoEditActivity editor = Robolectric.buildActivity(GroupInfoEditActivity.class, edit.intent).setup().get();
        // Done stays disabled until the fields are changed.
        assertFalse(editor.findViewById(R.id.relative_title_right).isEnabled());
        ((EditText) editor.findViewById(R.id.edit_group_name)).setText("Board Two");
        ((EditText) editor.findViewById(R.id.edit_group_desp)).setText("Meets monthly");
        assertTrue(editor.findViewById(R.id.relative_title_right).isEnabled());
        editor.findViewById(R.id.relative_title_right).performClick();
        assertTrue(await(() -> shadowOf(editor).getResultCode() == 200));
        shadowOf(settings).receiveResult(edit.intent, 200, shadowOf(editor).getResultIntent());
        assertEquals("Board Two", ((TextView) settings.findViewById(R.id.txt_group_name)).getText().toString());
        assertEquals("Meets monthly", ((TextView) settings.findViewById(R.id.txt_group_desp)).getText().toString());
        // The new name and description both show on settings and are stored in the database.
        assertEquals("Board Two", db.getDuduGroup(gid).getGroupName());
        assertEquals("Meets monthly", db.getDuduGroup(gid).getGroupDesp());

        // avatar
        settings.findViewById(R.id.img_change_avatar).performClick();
        // Uses the gallery set up above; the stored avatar url then points at the local server.
        GroupCreateTest.pickAndCrop(settings);
        assertTrue(await(() -> db.getDuduGroup(gid).getAvatarUrl() != null
                && db.getDuduGroup(gid).getAvatarUrl().startsWith("http://127.0.0.1")));

        // all members
        settings.findViewById(R.id.rl_group_contact_detail).performClick();
        Intent all = shadowOf(SdkTestEnv.app()).getNextStartedActivity();
        assertEquals(GroupContactsActivity.class.getName(), all.getComponent().getClassName());
        GroupContactsActivity allMembers = Robolectric.buildActivity(GroupContactsActivity.class, all).setup().get();
        ListView allList = (ListView) allMembers.findViewById(R.id.lstContcts);
        // The full member list holds the same four members.
        assertTrue(await(() -> allList.getAdapter() != null && allList.getAdapter().getCount() == 4));

        // add Dan
        tapAction(settings, 1);
        // The add screen may start after a delay, so the test peeks until it is pending before
        // taking it.
        assertTrue(await(() -> {
            Intent next = shadowOf(SdkTestEnv.app()).peekNextStartedActivity();
            return next != null && GroupContactAddActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        GroupContactAddActivity add = Robolectric.buildActivity(GroupContactAddActivity.class,
                shadowOf(SdkTestEnv.app()).getNextStartedActivity()).setup().get();
        ListView addList = (ListView) add.findViewById(R.id.lstContcts);
        assertTrue(await(() -> addList.getAdapter() != null && addList.getAdapter().getCount() > 4
                && addList.getChildCount() > 0));
        // Ann is already a member, so tapping her picks nothing and done stays disabled.
        tapRow(addList, "c5ann");   // already in: not picked
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.findViewById(R.id.relative_title_right).isEnabled());
        tapRow(addList, "c5dan");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.findViewById(R.id.relative_title_right).isEnabled());
        add.findViewById(R.id.relative_title_right).performClick();
        assertTrue(await(() -> add.isFinishing()));
        assertNotNull(db.getGroupContact(gid, "c5dan"));
        // Adding Dan leaves a notice naming him in the group's history.
        assertTrue(await(() -> SdkTestEnv.sdk().getMessages(gid, Integer.MAX_VALUE, 10).stream()
                .anyMatch(m -> m.getMsgRaw().contains("You invited Dan to join the group"))));
        assertTrue(await(() -> members(settings) == 5));

        // remove Ben
        Thread.sleep(850);   // the strip's cells take one tap in 800 ms
        tapAction(settings, 2);
        Intent removeIntent = shadowOf(SdkTestEnv.app()).getNextStartedActivity();
        assertEquals(GroupContactRemoveActivity.class.getName(), removeIntent.getComponent().getClassName());
        GroupContactRemoveActivity remove = Robolectric.buildActivity(GroupContactRemoveActivity.class, removeIntent).setup().get();
        ListView removeList = (ListView) remove.findViewById(R.id.lstContcts);
        // The remove list shows the four members other than the owner.
        assertTrue(await(() -> removeList.getAdapter() != null && removeList.getAdapter().getCount() == 4
                && removeList.getChildCount() == 4));   // the others, not the owner
        tapRow(removeList, "c5ben");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(remove.findViewById(R.id.relative_title_right).isEnabled());
        remove.findViewById(R.id.relative_title_right).performClick();
        // Removing asks for confirmation. After it, Ben's membership is gone and the strip is back
        // to four members.
        confirm();
        assertTrue(await(() -> remove.isFinishing()));
        assertNull(db.getGroupContact(gid, "c5ben"));
        assertTrue(await(() -> members(settings) == 4));

        // clear the history
        settings.findViewById(R.id.rl_clear_history).performClick();
        confirm();
        // Clearing the history finishes settings at once, and both the chat's rows and the stored
        // messages end up empty.
        assertTrue(settings.isFinishing());
        assertTrue(await(() -> GroupChatTest.rows(chat).isEmpty()));
        assertTrue(SdkTestEnv.sdk().getMessages(gid, Integer.MAX_VALUE, 10).isEmpty());

        // dismiss: the chat closes
        Thread.sleep(850);
        GroupSettingActivity again = openSettings(chat);
        again.findViewById(R.id.rl_quit).performClick();
        confirm();
        assertTrue(await(() -> again.isFinishing()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the chat leaves after 100 ms
        assertTrue(chat.isFinishing());
        assertNull(db.getDuduGroup(gid));
    }
}
