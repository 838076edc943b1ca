/*
 * Checks the controls of a one-to-one video call in progress: camera off and on, the front and
 * back switch, moving the call into the float window and back by two routes, and dropping to
 * voice. Call setup, screen lookup and hang-up come from CallScreenTestBase. A frame listener on
 * CameraHandler shows whether the camera really delivers frames, and from which facing.
 */
package me.torrenor.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import android.support.v4.content.LocalBroadcastManager;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.util.CallUtils;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.uisdk.activity.ChatActivity;
import me.torrenor.uisdk.activity.MainActivity;
import me.torrenor.voip.VoipImage;

/** The commands of a call in progress. */
public class InCallCommandsTest extends CallScreenTestBase {

    @Test
    public void inACallTheCameraTurnsOffAndOnSwitchesTheCallGoesToVoiceAndIntoTheFloatWindow() throws Exception {
        CGSDKClient sdk = SdkTestEnv.sdk();
        FrameCounter frames = new FrameCounter();
        CameraHandler camera = CameraHandler.getInstance_(app);
        // Added before the call starts, so the first preview frames are counted too; it is removed
        // only after the hang-up.
        camera.addListener(frames);
        MainActivity a = callAndWaitLiving(sdk, "fern", false);
        // A living call alone does not prove video, so this waits for frames, an active camera and
        // the call state's camera flag together.
        assertTrue(await(() -> frames.preview.get() > 0 && camera.isActive() && CallState.getInstance().isMyCameraOpen()));

        // camera off, then on again
        a.findViewById(R.id.chat_living_camera_btn).performClick();
        // The flag flips as soon as the click is handled, but the camera stops later, hence the
        // await on the next line.
        assertFalse(CallState.getInstance().isMyCameraOpen());
        assertTrue(await(() -> !camera.isActive()));
        // A wall-clock pause between the two clicks; await advances only the simulated looper
        // time.
        Thread.sleep(900);
        a.findViewById(R.id.chat_living_camera_btn).performClick();
        assertTrue(CallState.getInstance().isMyCameraOpen());
        assertTrue(await(() -> camera.isActive()));

        // front to back: the frames now come from the back camera
        boolean front = CallService.getInstance().isFront();
        int seen = frames.preview.get();
        // A baseline: waits for fresh frames that report the current facing, so the change checked
        // after the switch is caused by the switch.
        assertTrue(await(() -> frames.preview.get() > seen && frames.lastFront == front));
        a.findViewById(R.id.chat_living_camera_switch_btn).performClick();
        assertTrue(await(() -> CallService.getInstance().isFront() != front));
        int seen2 = frames.preview.get();
        // More than one new frame, with the last one's facing changed, shows frames now come from
        // the other camera, not one stale frame.
        assertTrue(await(() -> frames.preview.get() > seen2 + 1 && frames.lastFront != front));

        // to the float window and back
        a.onBackPressed();
        // The back press does not end the call; it moves it to the float window and finishes this
        // call screen while the call stays living.
        assertTrue(await(() -> CallService.getInstance().isVideoFloat() && a.isFinishing()));
        assertTrue(CallState.getInstance().isLiving());
        // Returning from the float window opens a new call screen, so screen() is read again
        // instead of reusing a.
        CallUtils.getInstance_(app).floatVideo2Live();
        assertTrue(await(() -> screen() != null && shown(screen(), R.id.call_living_view)
                && !CallService.getInstance().isVideoFloat()));
        // into the float window again, and back from the chat's call bar: the float window closes
        MainActivity fromFloat = screen();
        fromFloat.onBackPressed();
        assertTrue(await(() -> CallService.getInstance().isVideoFloat() && fromFloat.isFinishing()));
        sdk.enterSingleChat("fern");
        // Robolectric only records the intent that enterSingleChat starts, so the test builds the
        // chat activity from that intent.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        chat.findViewById(R.id.chat_call_return_bar).performClick();
        assertTrue(await(() -> screen() != null && shown(screen(), R.id.call_living_view)
                && !CallService.getInstance().isVideoFloat()));
        MainActivity back = screen();

        // to voice: no more video from here
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("live.switch2voice"));
        // After the local broadcast, the video flag and the camera both go off while the call
        // itself stays living.
        assertTrue(await(() -> !CallState.getInstance().isVideoCall() && !camera.isActive()));
        assertTrue(CallState.getInstance().isLiving());

        hangUp(back);
        camera.removeListener(frames);
    }
}
