/*
 * Drives a group video call from start to end under Robolectric. The logged-in user starts the
 * call from a group chat, and a second member's app is played by HTTP requests sent straight to
 * the test API server under that member's session. Each step changes state through the UI or the
 * server, then polls with await, which idles the main looper between checks so that posted UI work
 * runs. Results are read from CallState, CallService, the chat's preview object and the watcher
 * list. The server's own view of the call is checked through the call info endpoint.
 */
package me.torrenor.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.activity.view.interfaces.IGroupVideoPreview;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.uisdk.activity.ChatActivity;
import me.torrenor.uisdk.activity.view.GroupChatView;

/**
 * A group video call in a group chat, started by the logged-in user (gina); another member (ben)
 * plays his phone's part through the API server as his app would.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupVideoTest {

    /**
     * Login id of the user whose phone the test runs; also the contact id used to look up the
     * user's own group member record.
     */
    static final String ME = "gina";

    @Before
    public void setUp() throws Exception {
        // the simulated phone is on Wi-Fi (Robolectric's default mobile network reads as 2G)
        ConnectivityManager cm = (ConnectivityManager) SdkTestEnv.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Set before loggedIn below, so the network already reads as Wi-Fi when the login runs.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SdkTestEnv.loggedIn(ME);
    }

    /** Lets the call tasks the test left finish on the main looper, which Robolectric clears between tests. */
    @After
    public void settle() throws Exception {
        SdkTestEnv.settle(1000);
    }

    /**
     * Each poll first advances the main looper by 20 ms of simulated time, so callbacks and UI
     * posts queued by the call code run before the condition is read; how often and how long it
     * polls is up to SdkTestEnv.await.
     */
    static boolean await(Callable<Boolean> condition) throws Exception {
        return SdkTestEnv.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** A request of uid's app to the API server (form fields as name, value, ...). */
    static JSONObject asMember(String uid, String method, String path, String... form) throws Exception {
        // form must hold name, value pairs; an odd count reads past the array's end. For example,
        // ("groupId", "g1", "role", "2") builds groupId=g1&role=2, with each value URL-encoded as
        // UTF-8.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(java.net.URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // GET carries the fields as a query string after "?", and POST writes them as the body
        // below; any other method sends no fields.
        String url = "http://127.0.0.1:" + SdkTestEnv.server.getPort() + path + ("GET".equals(method) ? "?" + body : "");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // The session header makes the server treat the request as coming from uid's app.
        c.setRequestProperty("client-session", SdkTestEnv.session(uid));
        if ("POST".equals(method)) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException on an HTTP error status, so a rejected request
        // fails the test instead of returning JSON.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void aGroupVideoShowsMyVideoAndAMemberWhoWatchesAsksToActIsAcceptedAndLeaves() throws Exception {
        // The display name "Ben" given here is the text the apply prompt is checked to start with
        // further down.
        DuduContact ben = GroupScreensTest.contact("g12ben", "Ben");
        String groupId = GroupChatTest.group("Streamers", ben);
        ChatActivity chat = GroupChatTest.openFromGroupsList("Streamers");
        GroupChatView view = (GroupChatView) chat.getChatView();
        View panel = chat.findViewById(R.id.group_video_panel_container);
        // Waits until the chat screen has inflated its call controls; the panel stays gone until a
        // call starts.
        assertTrue(await(() -> chat.findViewById(R.id.btn_group_video_hangup) != null));
        assertEquals(View.GONE, panel.getVisibility());
        // The user's own member inner id is the key under which the preview lists the user's own
        // video.
        int mySeq = DBHandler.getInstance_(SdkTestEnv.app()).getGroupContact(groupId, ME).getInnerId();

        // the app starts a group video that needs my consent for members on camera
        new Thread(() -> SdkTestEnv.sdk().startGroupVideo(groupId, true)).start();
        // startGroupVideo runs on its own thread, so the test thread stays free to idle the main
        // looper while the call starts.
        assertTrue(await(() -> CallState.getInstance().isStatus(CallState.Status.GroupLiving)
                && shown(panel) && view.getGroupVideoPreview() != null));
        IGroupVideoPreview preview = view.getGroupVideoPreview();
        assertTrue(shown(chat.findViewById(R.id.btn_group_video_hangup)));
        // The join button stays hidden while the user is already in the call.
        assertEquals(View.GONE, chat.findViewById(R.id.btn_group_video_join).getVisibility());
        // my video: I am the preview's one actor, its surface is in the panel, and my camera's frames come
        assertTrue(await(() -> preview.getCurrentActorCount() == 1 && preview.getMemberInfo(mySeq) != null
                && preview.getMemberInfo(mySeq).isSelf()));
        // Exactly one child: the user's own video surface, before anyone else goes on camera.
        assertEquals(1, ((android.view.ViewGroup) chat.findViewById(R.id.group_video_preview_container)).getChildCount());
        GroupVideoFrames frames = new GroupVideoFrames();
        // The listener is registered only for this check and removed right after. More than 3
        // preview frames shows the camera streams, not just one frame.
        me.torrenor.mobilecg.handler.CameraHandler.getInstance_(SdkTestEnv.app()).addListener(frames);
        assertTrue(await(() -> frames.preview.get() > 3));
        me.torrenor.mobilecg.handler.CameraHandler.getInstance_(SdkTestEnv.app()).removeListener(frames);

        RecyclerView members = (RecyclerView) chat.findViewById(R.id.list_group_video_watchers);
        TextView count = (TextView) chat.findViewById(R.id.txt_group_video_members);
        // ben joins and watches: he is listed in the call
        assertEquals(2000, asMember("g12ben", "POST", "/api/mcu/call/role/change",
                "groupId", groupId, "role", "2", "attr", "{}", "needAudit", "1").getIntValue("resultCode"));
        // Two items means the user plus g12ben. Role "2" adds a watcher, not an actor, so the
        // actor count is still 1 at the check further down. Only this request's resultCode is
        // compared with 2000; later requests are judged by the UI.
        assertTrue(await(() -> members.getAdapter().getItemCount() == 2));
        assertEquals("2 in the call", count.getText().toString());
        assertTrue(containsMember(members, "g12ben"));

        // he asks to go on camera; I accept, and his video joins mine
        asMember("g12ben", "POST", "/api/mcu/call/role/change", "groupId", groupId, "role", "1", "attr", "{}", "needAudit", "1");
        // Role "1" with needAudit "1" does not put him on camera directly; it raises the apply
        // prompt for the user to answer.
        assertTrue(await(() -> shown(chat.findViewById(R.id.layout_group_video_apply))));
        assertTrue(((TextView) chat.findViewById(R.id.txt_group_video_apply)).getText().toString().startsWith("Ben"));
        assertEquals(1, preview.getCurrentActorCount());
        // A wall-clock pause before the click; await advances only the simulated looper time.
        Thread.sleep(850);
        chat.findViewById(R.id.btn_group_video_apply_accept).performClick();
        // After the accept, both videos are actors and the prompt is hidden.
        assertTrue(await(() -> preview.getCurrentActorCount() == 2
                && !shown(chat.findViewById(R.id.layout_group_video_apply))));
        // The server's view agrees: its participant list names g12ben.
        JSONObject info = asMember("g12ben", "GET", "/api/mcu/call/info", "groupId", groupId).getJSONObject("info");
        assertTrue(info.getJSONArray("participant").contains("g12ben"));

        // he leaves
        asMember("g12ben", "POST", "/api/mcu/call/role/change", "groupId", groupId, "role", "0", "attr", "{}", "needAudit", "1");
        // Role "0" removes him both as an actor and from the watcher list, leaving only the user.
        assertTrue(await(() -> preview.getCurrentActorCount() == 1 && members.getAdapter().getItemCount() == 1));

        // I hang up: the call is over for the group, and the panel closes
        Thread.sleep(850);
        chat.findViewById(R.id.btn_group_video_hangup).performClick();
        // Hanging up ends the call locally: CallService is idle, the panel is hidden and the chat
        // view no longer holds a preview.
        assertTrue(await(() -> CallService.getInstance().isIdle() && !shown(panel) && view.getGroupVideoPreview() == null));
        // A null info means the server holds no call for the group any more, so the hangup ended
        // the call for everyone.
        assertTrue(asMember("g12ben", "GET", "/api/mcu/call/info", "groupId", groupId).get("info") == null);
    }

    static boolean containsMember(RecyclerView list, String uid) {
        // The cast assumes the list uses GroupVideoWatcherAdapter; any other adapter throws
        // ClassCastException.
        me.torrenor.mobilecg.adapter.GroupVideoWatcherAdapter adapter =
                (me.torrenor.mobilecg.adapter.GroupVideoWatcherAdapter) list.getAdapter();
        // A linear scan by contact id; an empty list returns false.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DuduGroupContact c = adapter.getItem(i);
            if (uid.equals(c.getContactId())) {
                return true;
            }
        }
        return false;
    }

    /** The own camera's frames as the group call's preview gets them. */
    static class GroupVideoFrames implements me.torrenor.mobilecg.handler.interfaces.ICameraVoipDataCallback {
        /**
         * The count is read by the test thread while await polls, so an atomic keeps increments
         * visible whichever thread delivers the frames.
         */
        final java.util.concurrent.atomic.AtomicInteger preview = new java.util.concurrent.atomic.AtomicInteger();

        public void onVoipPreviewDataCallback(me.torrenor.voip.VoipImage image) {
            preview.incrementAndGet();
        }

        /**
         * Decoded remote frames and camera-facing changes are ignored; only the user's own preview
         * frames are counted.
         */
        public void onVoipDecodedDataCallback(me.torrenor.voip.VoipImage image) {
        }

        public void remoteVideoChanged(boolean isFront) {
        }
    }
}
