/*
 * One client plays both sides: the sender logs in, sends a direct text and a group text, and logs
 * out, and the recipient then logs in on the same client. Messages are read per conversation.
 * Direct texts are keyed by the other party's uid and group texts by the group id.
 */
package me.torrenor.mobilecg;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.model.TextMessageData;
import me.torrenor.mobilecg.sdk.CGSDKClient;

/**
 * A text sent to a user who is away, or to a group with members who are away, is kept by the server and reaches them
 * at their next login (msg_snap).
 */
@RunWith(RobolectricTestRunner.class)
public class ImOfflineMailTest {

    @Test
    public void textsToAUserAndAGroupWhoAreAwayArriveAtTheirNextLogin() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("carol");
        SdkTestEnv.server.addUser("dave", SdkTestEnv.session("dave"), "dave", "");
        // The recipient must be in the local contacts before createOneNewGroup can be handed their
        // DuduContact.
        UserHandler.getInstance_(SdkTestEnv.app()).readUserFromNet("dave");
        DBHandler db = DBHandler.getInstance_(SdkTestEnv.app());
        GroupActions.getInstance_(SdkTestEnv.app(), new Object()).createOneNewGroup("Lunch", "", "", false,
                new DuduContact[]{db.getDuduContact("dave")});
        // Group creation completes later, so the test waits for the only group to appear before
        // using its id.
        assertTrue(await(() -> db.getDuduGroups().size() == 1));
        String gid = db.getDuduGroups().get(0).getGroupId();
        sdk.sendTextMessage("dave", "see you tomorrow", false);
        sdk.sendTextMessage(gid, "table for two", true);
        // Both texts must reach status 1 before logout, so each is known to have been sent while
        // the recipient was away.
        assertTrue(await(() -> sdk.getMessages("dave", Integer.MAX_VALUE, 10).size() == 1
                && sdk.getMessages("dave", Integer.MAX_VALUE, 10).get(0).getMsgStatus() == 1
                && text(sdk.getMessages(gid, Integer.MAX_VALUE, 10), "table for two") != null
                && text(sdk.getMessages(gid, Integer.MAX_VALUE, 10), "table for two").getMsgStatus() == 1));

        sdk.logout();
        assertTrue(await(() -> !SystemStatus.getInstance_().isTcpConnected()));
        SdkTestEnv.login("dave");

        // Logged in as the recipient, the direct text now sits under the sender's uid, not the
        // recipient's.
        assertTrue(await(() -> sdk.getMessages("carol", Integer.MAX_VALUE, 10).size() == 1));
        List<DuduMessage> got = sdk.getMessages("carol", Integer.MAX_VALUE, 10);
        assertEquals("carol", got.get(0).getSender());
        assertEquals("see you tomorrow", got.get(0).getMessageObject(TextMessageData.class).getText());
        assertTrue(await(() -> text(sdk.getMessages(gid, Integer.MAX_VALUE, 10), "table for two") != null));
        assertEquals("carol", text(sdk.getMessages(gid, Integer.MAX_VALUE, 10), "table for two").getSender());
    }

    /**
     * Returns the first text-type message whose raw form contains the given text, or null when
     * none does.
     */
    private static DuduMessage text(List<DuduMessage> messages, String text) {
        for (DuduMessage m : messages) {
            if ("text".equals(m.getMsgType()) && m.getMsgRaw().contains(text)) {
                return m;
            }
        }
        return null;
    }
}
