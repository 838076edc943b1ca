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
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.model.TextMessageData;
import me.torrenor.mobilecg.sdk.CGSDKClient;

@RunWith(RobolectricTestRunner.class)
public class ImReceiveTest {

    @Test
    public void aTextFromBobReachesAliceWhenSheLogsIn() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("bob");
        sdk.sendTextMessage("alice", "hello alice", false);
        assertTrue(await(() -> sdk.getMessages("alice", Integer.MAX_VALUE, 10).get(0).getMsgStatus() == 1));
        sdk.logout();
        assertTrue(await(() -> !SystemStatus.getInstance_().isTcpConnected()));

        List<String> received = new CopyOnWriteArrayList<>();
        sdk.addMessageListener(new MessageListenerAdapter() {
            @Override
            public void onReceiveMsg(DuduMessage msg) {
                received.add(msg.getSender() + ": " + msg.getMessageObject(TextMessageData.class).getText());
            }
        });
        long acks = AgentProbe.receivedCount();
        SdkTestEnv.login("alice");

        assertTrue(await(() -> received.contains("bob: hello alice")));
        List<DuduMessage> stored = sdk.getMessages("bob", Integer.MAX_VALUE, 10);
        assertEquals(1, stored.size());
        assertEquals("bob", stored.get(0).getSender());
        assertEquals(1, sdk.getConversation("bob").getUnreadCount());
        assertTrue(await(() -> AgentProbe.receivedCount() == acks + 1));
    }
}
