/*
 * Checks a plain member's view of group settings and quitting. groupOf creates the group directly
 * on the local IM server under another user's session, so the logged-in user is a member but not
 * the owner. The test then opens the chat through the SDK by id, which fetches the group into the
 * local database, opens settings and quits.
 */
package me.torrenor.uisdk;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.uisdk.activity.ChatActivity;
import me.torrenor.uisdk.activity.GroupSettingActivity;

/**
 * The group settings as a plain member, logged in as mia (one test: the screen takes the role from
 * the stored login, which Robolectric clears after the first test).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsMemberTest {

    /** uid creates a group on the IM server with these members, as uid's own app would; returns its id. */
    static String groupOf(String uid, String name, String members) throws Exception {
        // The creator needs a server user and session before the create call is accepted.
        SdkTestEnv.server.addUser(uid, SdkTestEnv.session(uid), uid, "");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SdkTestEnv.server.getPort()
                + "/api/group/create").openConnection();
        c.setDoOutput(true);
        // The creator's session goes in the client-session header. The body is form-encoded, with
        // the member uids joined by commas.
        c.setRequestProperty("client-session", SdkTestEnv.session(uid));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("name=" + name + "&member=" + members).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // Reads until read returns 0 or less; the "id" field of the JSON response is the new
            // group's id.
            for (int n; (n = in.read(b)) > 0; ) {
                body.write(b, 0, n);
            }
        }
        return JSONObject.parseObject(body.toString("UTF-8")).getString("id");
    }

    @Test
    public void aMemberQuitsTheGroupFromItsSettingsAndTheChatCloses() throws Exception {
        SdkTestEnv.loggedIn("mia");
        GroupScreensTest.contact("c6pat", "Pat");
        // c6olly owns the group while mia and c6pat are members, so the settings show three
        // members.
        String gid = groupOf("c6olly", "Club", "mia,c6pat");
        DBHandler db = DBHandler.getInstance_(SdkTestEnv.app());

        // the app opens the group's chat by its id and fetches the group
        SdkTestEnv.sdk().setUiLogicHandler(new DefaultUILogicHandler(SdkTestEnv.app()));
        SdkTestEnv.sdk().enterGroupChat(gid);
        Intent open = shadowOf(SdkTestEnv.app()).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Waits until the fetched group is stored and the chat title shows its name.
        assertTrue(await(() -> db.getDuduGroup(gid) != null
                && "Club".equals(((TextView) chat.findViewById(R.id.txt_title)).getText().toString())));

        GroupSettingActivity settings = GroupSettingsOwnerTest.openSettings(chat);
        assertEquals("Club", ((TextView) settings.findViewById(R.id.txt_group_name)).getText().toString());
        // a member may not edit the group nor remove members
        assertTrue(settings.findViewById(R.id.img_edit).getVisibility() != View.VISIBLE);
        assertTrue(settings.findViewById(R.id.img_change_avatar).getVisibility() != View.VISIBLE);
        assertTrue(await(() -> GroupSettingsOwnerTest.members(settings) == 3));
        // tapAction throws AssertionError when no remove cell exists, which is the expected case.
        // If a cell is found, the IllegalStateException passes through the catch and fails the
        // test.
        try {
            GroupSettingsOwnerTest.tapAction(settings, 2);
            throw new IllegalStateException("a member has a remove cell");
        } catch (AssertionError expected) {
            // no remove cell
        }

        settings.findViewById(R.id.rl_quit).performClick();
        GroupSettingsOwnerTest.confirm();
        assertTrue(await(() -> settings.isFinishing()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the chat leaves after 100 ms
        assertTrue(chat.isFinishing());
        // Quitting drops the group and mia's membership from the local database, while the server
        // keeps the other two members.
        assertNull(db.getDuduGroup(gid));
        assertNull(db.getGroupContact(gid, "mia"));
        // the group lives on for the others
        assertEquals(2, SdkTestEnv.sdk().getGroupInfoFromServer(gid).getMembers().length);
    }
}
