/*
 * Drives VCloudHelper's static bridge calls from one worker thread, as a game engine would, while
 * Robolectric's main looper keeps turning inside SdkTestEnv.await. The first test walks one
 * session in a fixed order: mark the network as connected Wi-Fi, start MainActivity, get a user
 * from the app server, log in to IM, create a two-member group, start group video, start and stop
 * speaking, send a chat message and stop video. Each step waits for its effect on CallState,
 * CameraHandler or the database before the next one runs. The second test edits the UMENG_CHANNEL
 * meta-data under the running app and checks the mode VCloudHelper derives from it.
 */
package cn.v5.peiwan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.v5.peiwan.AppTestEnv;
import cn.v5.peiwan.MainActivity;
import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.UserHandler;

/**
 * The game engine, the host of VCloudHelper's bridge, plays its part: on its own thread it logs in,
 * joins its room's group video, speaks and stops, sends a chat message to the room and leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    /** The engine's thread (Cocos' GL thread on a phone). */
    static final ExecutorService ENGINE = Executors.newSingleThreadExecutor();

    /**
     * Runs once for the class; the tests use the appServer and imServer that AppTestEnv provides.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppTestEnv.start();
    }

    @AfterClass
    public static void stopEngine() {
        // The executor is static and shared by both tests, so it is shut down only after the
        // class; shutdownNow also interrupts a call left running after a timed-out wait.
        ENGINE.shutdownNow();
    }

    /** A bridge call on the engine's thread; the app's main thread runs meanwhile. */
    static void engine(Runnable call) throws Exception {
        // Polling isDone through SdkTestEnv.await, rather than blocking on get, keeps the main
        // looper running, so a bridge call that posts work to the main thread can still finish.
        Future<?> done = ENGINE.submit(call);
        assertTrue(SdkTestEnv.await(done::isDone));
        // The call is already done here, so get does not block; it rethrows any exception from the
        // call as an ExecutionException, which fails the test.
        done.get();
    }

    /** Runs the main looper for ms. */
    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The condition is only the clock, so the wait itself is the point and the result of await
        // is ignored.
        SdkTestEnv.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void theEngineLogsInJoinsTheRoomsVideoSpeaksAndChats() throws Exception {
        // An active, connected Wi-Fi network is reported before the activity is set up.
        ConnectivityManager cm = (ConnectivityManager) SdkTestEnv.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(MainActivity.class).setup();
        // the user and session the app's server gave at the login
        JSONObject user = SocialLoginTest.login("douyu", "engine-player");
        // This id is both the engine's IM user and the speaker passed to startSpeak below.
        String me = user.getString("id");

        // The wait after this call needs both the TCP link and the end of offline-message loading,
        // so the group steps start after the login's initial load.
        engine(() -> VCloudHelper.loginVCloud(me, user.getString("session_id")));
        assertTrue(SdkTestEnv.await(() -> SystemStatus.getInstance_().isTcpConnected()
                && !MainApp.getInstance().isLoadingOfflineMsg()));

        // the room: a group of me and another player
        AppTestEnv.imServer.addUser("b1ben", SdkTestEnv.session("b1ben"), "Ben", "");
        // Ben must exist on the IM server and be read into the local database before
        // getDuduContact can return him as the group's other member.
        UserHandler.getInstance_(SdkTestEnv.app()).readUserFromNet("b1ben");
        DuduContact ben = DBHandler.getInstance_(SdkTestEnv.app()).getDuduContact("b1ben");
        // The new group is not taken from this call; the test waits until it appears in the
        // database.
        GroupActions.getInstance_(SdkTestEnv.app(), new Object()).createOneNewGroup("Room 1024", "", "", false, new DuduContact[]{ben});
        DBHandler db = DBHandler.getInstance_(SdkTestEnv.app());
        // Exactly one group is expected, so get(0) below is the room just created.
        assertTrue(SdkTestEnv.await(() -> db.getDuduGroups().size() == 1));
        DuduGroup room = db.getDuduGroups().get(0);
        String groupId = room.getGroupId();

        engine(() -> VCloudHelper.startVideo(groupId, me));
        // Success shows as CallState entering GroupLiving, and VCloudHelper's speaker list must no
        // longer be empty.
        assertTrue(SdkTestEnv.await(() -> CallState.getInstance().isStatus(CallState.Status.GroupLiving)));
        assertFalse(VCloudHelper.getInstance().isSpeakerIsEmpty());
        // the call's start is handled through (the app turns the camera off) before the first turn
        // to speak: the engine's turns come much later in a game
        settle(1000);

        CameraHandler camera = CameraHandler.getInstance_(SdkTestEnv.app());
        engine(() -> VCloudHelper.startSpeak(me, "b1ben"));
        // The camera running is the visible sign that startSpeak took effect, and its stopping is
        // the sign for stopSelfSpeak.
        assertTrue(SdkTestEnv.await(camera::isRunning));
        engine(VCloudHelper::stopSelfSpeak);
        assertTrue(SdkTestEnv.await(() -> !camera.isRunning()));

        engine(() -> VCloudHelper.sendGameChatMsg("gg, well played"));
        assertTrue(SdkTestEnv.await(() -> {
            // Reads up to 20 of the group's messages with Long.MAX_VALUE as the bound, and looks
            // for a user_defined one whose raw text carries the chat line.
            for (DuduMessage m : db.getDuduMessages(groupId, Long.MAX_VALUE, 20)) {
                if ("user_defined".equals(m.getMsgType()) && m.getMsgRaw().contains("gg, well played")) {
                    // Returns on the first match, so await keeps polling until that message's
                    // status reads 1.
                    return m.getMsgStatus() == 1;
                }
            }
            // Reached while the message is not stored yet, which keeps the wait going.
            return false;
        }));

        engine(VCloudHelper::stopVideo);
        // The reverse of the checks after startVideo: GroupLiving ends and the speaker list is
        // empty again.
        assertTrue(SdkTestEnv.await(() -> !CallState.getInstance().isStatus(CallState.Status.GroupLiving)));
        assertTrue(VCloudHelper.getInstance().isSpeakerIsEmpty());
    }

    @Test
    public void theVersionModeFollowsTheUmengChannel() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The mode is read from the UMENG_CHANNEL meta-data on every call, which is why editing
        // the package manager's mutable metaData in place changes the next result: each of the
        // other two channel values maps to its own mode.
        assertEquals("release", VCloudHelper.getVersionMode());   // the manifest's channel
        android.os.Bundle metaData = shadowOf(SdkTestEnv.app().getPackageManager())
                .getInternalMutablePackageInfo(SdkTestEnv.app().getPackageName()).applicationInfo.metaData;
        metaData.putString("UMENG_CHANNEL", "peiwan_alpha");
        assertEquals("inhouse", VCloudHelper.getVersionMode());
        metaData.putString("UMENG_CHANNEL", "huawei");
        assertEquals("develop", VCloudHelper.getVersionMode());
    }
}
