/*
 * Tests DBHandler against alice's message store: messages of several types, unread counts,
 * deleting a conversation's messages, and contacts and groups with their members. setUp starts the
 * shared SDK environment only when it has no server yet, then sets the uid before fetching the
 * handler. The received helper builds incoming messages whose id and send time rise together.
 * Because of that, reading a conversation back can be checked against the order the messages were
 * added. Each test uses its own peer.
 */
package me.torrenor.mobilecg.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.util.Utils;

/** The IM SDK's database, through DBHandler as the message and user handlers call it (alice's store). */
@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    private DBHandler db;
    /**
     * Static, so ids keep rising across tests in one run; the first message built gets 101.
     */
    private static long nextId = 100;

    @Before
    public void setUp() throws Exception {
        // A null server means the environment has not been started yet, so it is initialised once
        // and then reused.
        if (SdkTestEnv.server == null) {
            SdkTestEnv.initialize();
        }
        // The uid is set before DBHandler is fetched, so the handler works on alice's store.
        ConfigHandler.getInstance_(MainApp.getInstance()).setUid("alice");
        db = DBHandler.getInstance_(MainApp.getInstance());
    }

    /** A message received from a peer, built as handler/message/ChatMessageHandler builds it. */
    private DuduMessage received(String peer, String type, String raw) {
        // The counter is raised first and its value used for both send time and message id; for
        // example, the first call gives 101 for each.
        nextId++;
        return new DuduMessage().setMsgUUID(Utils.getUUID()).setSendTime(nextId).setMsgType(type)
                .setSender(peer).setConversationId(peer).setMsgRaw(raw).setMsgId(nextId)
                .setConversationType(ConversationType.USER).setMsgStatus(3);
    }

    @Test
    public void aMessageOfEachKindIsReadBackInOrder() {
        db.addDuduContact(new DuduContact("bob", "Bob", ""));
        String[] types = {"text", "picurl", "audio_sm", "video_sm", "gif", "video_call"};
        for (String type : types) {
            // A non-negative return from addDuduMessage is taken as a stored message.
            assertTrue(db.addDuduMessage(received("bob", type, "{\"kind\":\"" + type + "\"}"), 0) >= 0);
        }

        // The list comes back newest first, so it is walked from its end to compare with the order
        // of insertion; a limit of 10 covers all six messages.
        List<DuduMessage> newestFirst = db.getDuduMessages("bob", Integer.MAX_VALUE, 10);
        List<String> read = new ArrayList<>();
        for (int i = newestFirst.size() - 1; i >= 0; i--) {
            read.add(newestFirst.get(i).getMsgType());
            // Each raw payload names its own type, which ties each row's raw text to its type.
            assertTrue(newestFirst.get(i).getMsgRaw().contains(newestFirst.get(i).getMsgType()));
        }
        assertEquals(java.util.Arrays.asList(types), read);
        // The conversation's newest message is the last one added.
        assertEquals("video_call", db.getDuduConversation("bob").getNewMessage().getMsgType());
    }

    @Test
    public void unreadCountGrowsOnReceiveAndClearsWhenRead() {
        db.addDuduContact(new DuduContact("carol", "Carol", ""));
        db.addDuduMessage(received("carol", "text", "{\"text\":\"one\"}"), 0);
        db.addDuduMessage(received("carol", "text", "{\"text\":\"two\"}"), 0);
        // Storing messages is not what the test relies on for unread counts; they are raised here
        // explicitly by 2, one for each message.
        db.unReadSumPlus("carol", 2, "text");
        assertEquals(2, db.getDuduConversation("carol").getUnreadCount());
        // Alice's total across conversations matches the 2 added for carol.
        assertEquals(2, db.getUnReadSumAll());

        db.cleanUnread("carol");
        assertEquals(0, db.getDuduConversation("carol").getUnreadCount());
    }

    @Test
    public void deletingAConversationsMessagesEmptiesIt() {
        db.addDuduContact(new DuduContact("dave", "Dave", ""));
        db.addDuduMessage(received("dave", "text", "{\"text\":\"hi\"}"), 0);
        db.addDuduMessage(received("dave", "picurl", "{\"originUrl\":\"u\"}"), 0);
        // Both stored messages are read back before the delete.
        assertEquals(2, db.getDuduMessages("dave", Integer.MAX_VALUE, 10).size());

        db.deleteConversationMessages("dave");
        assertTrue(db.getDuduMessages("dave", Integer.MAX_VALUE, 10).isEmpty());
    }

    @Test
    public void contactsAndAGroupWithItsMembersAreReadBack() {
        DuduContact erin = new DuduContact("erin", "Erin", "http://a/erin.png");
        DuduContact frank = new DuduContact("frank", "Frank", "");
        db.addDuduContact(erin);
        db.addDuduContact(frank);
        assertEquals("Erin", db.getDuduContact("erin").getDuduNickname());
        assertEquals("http://a/erin.png", db.getDuduContact("erin").getAvatarUrl());

        DuduGroup group = new DuduGroup().setGroupId("g1").setGroupName("Players");
        // The group is stored together with its member contacts in one call.
        db.addDuduGroup(group, new DuduContact[]{erin, frank});

        assertNotNull(db.getDuduGroup("g1"));
        assertEquals("Players", db.getDuduGroup("g1").getGroupName());
        assertTrue(db.isGroup("g1"));
        List<String> members = new ArrayList<>();
        for (DuduGroupContact member : db.getContactByGroupId("g1", 0)) {
            members.add(member.getContact().getDuduUid());
        }
        assertTrue(members.contains("erin") && members.contains("frank"));
        // The member count matches the two contacts passed in.
        assertEquals(2, db.getContactsCountByGroupId("g1"));

        // a member sorts and groups by the name shown: the group nickname, else the contact's
        DuduGroupContact member = new DuduGroupContact(group, frank.buildPinYinInfo());
        // Worked example: "Frank" gives the pinyin "frank" and the initial "F"; after the group
        // nickname "Zed" is set, they become "zed" and "Z".
        assertEquals("frank", member.getPinyin());
        assertEquals("F", member.getPinyinInitial());
        member.setGroupNickName("Zed");
        assertEquals("zed", member.getPinyin());
        assertEquals("Z", member.getPinyinInitial());
    }
}
