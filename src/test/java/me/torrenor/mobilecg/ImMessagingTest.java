/*
 * Checks two things for a logged-in user. Two texts to one peer run their send callbacks strictly
 * in turn and are stored as sent. A text to oneself returns through the receive path, is
 * acknowledged once through the native agent and is stored once.
 */
package me.torrenor.mobilecg;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrofen.im.AgentProbe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.sdk.CGSDKClient;

/** Sending and receiving text messages through the native agent, logged in as alice. */
@RunWith(RobolectricTestRunner.class)
public class ImMessagingTest {

    @Test
    public void textsToAnotherUserAreSentOneAfterTheOther() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("alice");
        List<String> sends = new CopyOnWriteArrayList<>();
        // The listener records starts and successes with the message text, so the list shows the
        // order of callbacks across both sends. Any failure adds "fail" and breaks the expected
        // list.
        sdk.addMessageSendListener(new CGSDKClient.MessageSendListener() {
            public void onMessageSendStart(DuduMessage msg) {
                sends.add("start " + msg.getMessageObject(me.torrenor.mobilecg.model.TextMessageData.class).getText());
            }

            public void onMessageUploadStart(DuduMessage msg) {
            }

            public void onMessageSendSuccess(DuduMessage msg) {
                sends.add("sent " + msg.getMessageObject(me.torrenor.mobilecg.model.TextMessageData.class).getText());
            }

            public void onMessageSendFail(DuduMessage msg) {
                sends.add("fail");
            }
        });

        sdk.sendTextMessage("bob", "first", false);
        sdk.sendTextMessage("bob", "second", false);

        assertTrue(await(() -> sends.size() == 4));
        // "start second" coming after "sent first" shows that the second send waits for the first
        // to finish.
        assertEquals("[start first, sent first, start second, sent second]", sends.toString());
        List<DuduMessage> stored = sdk.getMessages("bob", Integer.MAX_VALUE, 10);
        assertEquals(2, stored.size());
        // Both stored messages have status 1, the value they hold after the success callbacks
        // above.
        assertEquals(1, stored.get(0).getMsgStatus());
        assertEquals(1, stored.get(1).getMsgStatus());
    }

    @Test
    public void aTextToYourselfComesBackThroughTheReceivePathAndIsAcknowledged() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("alice");
        // The acknowledgement count is cumulative in the native agent, so the test takes a
        // baseline and expects exactly one more.
        long acks = AgentProbe.receivedCount();

        sdk.sendTextMessage("alice", "note to self", false);

        assertTrue(await(() -> AgentProbe.receivedCount() == acks + 1));
        // the copy that came back is the same message: it is kept once
        List<DuduMessage> stored = sdk.getMessages("alice", Integer.MAX_VALUE, 10);
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).getMsgRaw().contains("note to self"));
    }
}
