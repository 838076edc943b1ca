/*
 * Checks that a proxy from NetHandlerRetryInvocationHandler repeats a failed call on the backup
 * host. The main host property points at a port where nothing listens, and the backup points at a
 * running ImApiServer with bob added. The plain handler returns null while the proxied one gets
 * bob's contact. Once the server stops, both hosts fail and the proxy returns null again.
 */
package me.torrenor.mobilecg.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import imserver.ImApiServer;
import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.net.protocol.ContactResult;

@RunWith(RobolectricTestRunner.class)
public class NetHandlerRetryInvocationHandlerTest {

    @Test
    public void aCallThatFailsOnTheMainHostIsMadeOnceMoreOnTheBackupHost() throws Exception {
        ImApiServer server = new ImApiServer(0).start();
        server.addUser("bob", "session-bob", "Bob", "");
        // Binding port 0 takes a free port. Closing it straight away leaves a port with nothing
        // listening, so connections to the main host are refused.
        ServerSocket closed = new ServerSocket(0);
        String nowhere = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        System.setProperty("me.torrenor.server", nowhere);
        System.setProperty("me.torrenor.server.back", "http://127.0.0.1:" + server.getPort());
        // MainApp's instance is made here, since this test doesn't go through
        // SdkTestEnv.initialize.
        MainApp.makeInstance(RuntimeEnvironment.getApplication());
        INetHandler plain = NetHandler.getInstance_(MainApp.getInstance());
        INetHandler retrying = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(plain);

        // Without the proxy, the failed call to the main host gives null.
        assertNull(plain.getForUserQueryResult("bob"));
        ContactResult bob = retrying.getForUserQueryResult("bob");
        assertEquals("Bob", bob.getNickname());

        // both hosts down: one retry, then the failure comes back
        server.stop();
        // A null here also shows that the retry stops after the backup host instead of going on.
        assertNull(retrying.getForUserQueryResult("bob"));
    }
}
