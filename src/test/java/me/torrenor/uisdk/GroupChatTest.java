/*
 * Drives a group chat end to end under Robolectric. group builds a group through GroupActions and
 * waits for the database to hold it. openFromGroupsList taps that group in MyGroupsActivity and
 * starts ChatActivity from the captured intent. rows reads the chat's text rows back in sending
 * order. The test sends a plain text, types "@" to raise the member chooser, picks one member,
 * hands the chooser's result back to the chat and sends again; group must run before
 * openFromGroupsList, since the list only shows stored groups.
 */
package me.torrenor.uisdk;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.activity.GroupContactsAtSelectionActivity;
import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.model.TextMessageData;
import me.torrenor.uisdk.activity.ChatActivity;
import me.torrenor.uisdk.activity.MyGroupsActivity;

/** The group chat, logged in as ivy. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /** A group of the user's with these contacts, made as the new-group screen makes it; returns its id. */
    static String group(String name, DuduContact... members) throws Exception {
        DBHandler db = DBHandler.getInstance_(SdkTestEnv.app());
        // The count is taken before the call so that groups already stored cannot end the wait
        // early; the wait ends only when the size reaches before + 1.
        int before = db.getDuduGroups().size();
        GroupActions.getInstance_(SdkTestEnv.app(), new Object()).createOneNewGroup(name, "", "", false, members);
        assertTrue(await(() -> db.getDuduGroups().size() == before + 1));
        // Looks the new group up by name; if two groups share the name, the first one the database
        // returns wins.
        for (me.torrenor.mobilecg.database.entity.DuduGroup g : db.getDuduGroups()) {
            if (name.equals(g.getGroupName())) {
                return g.getGroupId();
            }
        }
        // Reached only when no stored group carries the name.
        throw new AssertionError("no group " + name);
    }

    /** Opens the group's chat by tapping it in the user's groups list. */
    static ChatActivity openFromGroupsList(String name) throws Exception {
        MyGroupsActivity groups = Robolectric.buildActivity(MyGroupsActivity.class).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.list_my_groups);
        // Waits until every adapter row has a laid-out child, because the click below needs the
        // row's view from getChildAt.
        assertTrue(await(() -> list.getAdapter().getCount() > 0 && list.getChildCount() == list.getAdapter().getCount()));
        int row = -1;
        // The loop keeps the last row whose name matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((me.torrenor.mobilecg.database.entity.DuduGroup) list.getAdapter().getItem(i)).getGroupName())) {
                row = i;
            }
        }
        list.performItemClick(list.getChildAt(row), row, row);
        Intent open = shadowOf(groups).getNextStartedActivity();
        // The intent must mark the chat as a group chat, and the chat screen is then built from
        // that same intent.
        assertEquals("group_chat", open.getStringExtra("chat_type"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // The chat view and its list adapter are set up after setup returns, so the helper waits
        // for both before rows can read them.
        assertTrue(await(() -> chat.getChatView() != null && chat.getChatView().getChatListAdapter() != null));
        return chat;
    }

    static List<DuduMessage> rows(ChatActivity activity) {
        // Copies the adapter's list before reversing it, so the adapter's own order is untouched.
        // The assertions read index 0 as the first text sent and index 1 as the second, so the
        // reversal gives sending order. Rows whose type is not "text" are dropped.
        List<DuduMessage> list = new ArrayList<>(activity.getChatView().getChatListAdapter().getDatas());
        Collections.reverse(list);
        List<DuduMessage> texts = new ArrayList<>();
        for (DuduMessage m : list) {
            if ("text".equals(m.getMsgType())) {
                texts.add(m);
            }
        }
        return texts;
    }

    @Test
    public void aTextIsSentToTheGroupAndAMemberPickedAfterAnAtIsMentioned() throws Exception {
        SdkTestEnv.loggedIn("ivy");
        DuduContact joe = GroupScreensTest.contact("c4joe", "Joe");
        DuduContact kim = GroupScreensTest.contact("c4kim", "Kim");
        String groupId = group("Talkers", joe, kim);
        ChatActivity chat = openFromGroupsList("Talkers");
        EditText input = (EditText) chat.findViewById(R.id.edit_chat_input);

        input.setText("hello all");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // Waits until exactly one text row exists and its status reads 1, then checks its text and
        // that its conversation id is the group's id.
        assertTrue(await(() -> rows(chat).size() == 1 && rows(chat).get(0).getMsgStatus() == 1));
        assertEquals("hello all", rows(chat).get(0).getMessageObject(TextMessageData.class).getText());
        assertEquals(groupId, rows(chat).get(0).getConversationId());

        // "@" typed after a blank opens the member chooser
        input.getText().append("hi ");
        // Typing "hi " alone must not start the chooser: either nothing is pending or the pending
        // start is some other screen. peek leaves the start queued.
        assertTrue(shadowOf(chat).peekNextStartedActivityForResult() == null
                || !GroupContactsAtSelectionActivity.class.getName().equals(
                        shadowOf(chat).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        input.getText().append("@");
        // Unlike peek, this takes the pending start off the queue, so the chooser is built from
        // the very intent the chat launched for a result.
        ShadowActivity.IntentForResult at = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(GroupContactsAtSelectionActivity.class.getName(), at.intent.getComponent().getClassName());
        GroupContactsAtSelectionActivity chooser =
                Robolectric.buildActivity(GroupContactsAtSelectionActivity.class, at.intent).setup().get();
        ListView members = (ListView) chooser.findViewById(R.id.lstContcts);
        // the other two members (the user is left out)
        assertTrue(await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2
                && members.getChildCount() == 2));
        // The chooser's done button stays disabled until a member is picked.
        assertFalse(chooser.findViewById(R.id.relative_title_right).isEnabled());
        for (int i = 0; i < 2; i++) {
            Object row = members.getAdapter().getItem(i);
            // Rows may be group members wrapping a contact or plain contacts; both are reduced to
            // a DuduContact so their uids can be compared.
            DuduContact c = row instanceof DuduGroupContact ? ((DuduGroupContact) row).getContact() : (DuduContact) row;
            if ("c4kim".equals(c.getDuduUid())) {
                members.performItemClick(members.getChildAt(i), i, i);
            }
        }
        // Runs the main looper's pending work, so the pick has updated the done button before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.findViewById(R.id.relative_title_right).isEnabled());
        chooser.findViewById(R.id.relative_title_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Delivers the chooser's result to the chat as the reply to its original request, so the
        // chat can act on the picked member before the second send.
        shadowOf(chat).receiveResult(at.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        Thread.sleep(850);   // the send button takes one click in 800 ms
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(await(() -> rows(chat).size() == 2 && rows(chat).get(1).getMsgStatus() == 1));
        String sent = rows(chat).get(1).getMessageObject(TextMessageData.class).getText();
        // The second text must keep the typed "hi ", name Kim by uid and by name, leave Joe out
        // and not end with the bare "@".
        assertTrue(sent, sent.startsWith("hi "));
        assertTrue(sent, sent.contains("c4kim") && sent.contains("Kim") && !sent.contains("c4joe"));
        assertFalse(sent, sent.endsWith("@"));
    }
}
