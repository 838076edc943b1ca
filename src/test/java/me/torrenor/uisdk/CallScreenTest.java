/*
 * Tests the call screens on top of CallScreenTestBase, which supplies app, await,
 * callAndWaitLiving, hangUp, calls and raw. The first test opens DialogActivity as the microphone
 * permission dialog and follows its settings button to the system's app details page. The second
 * test places a video call to dora while counting camera frames through a listener. It hangs up
 * and then checks the stored call record, and that the peer's frames stop.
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
import android.provider.Settings;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import android.support.v4.content.LocalBroadcastManager;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.activity.DialogActivity;
import me.torrenor.mobilecg.constant.ExtraInfo;
import me.torrenor.mobilecg.model.SerializableMap;
import me.torrenor.mobilecg.util.CallUtils;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.uisdk.activity.MainActivity;
import me.torrenor.voip.VoipImage;

/** An outgoing video call, answered by the agent stand-in, then hung up; the microphone permission dialog. */
public class CallScreenTest extends CallScreenTestBase {

    /** Outside a call, the microphone permission dialog's settings button opens the app's settings page. */
    @Test
    public void theAudioPermissionDialogOpensTheAppsSettings() throws Exception {
        // An empty content map and dialog type 2 bring up the microphone permission dialog.
        SerializableMap content = new SerializableMap();
        content.setMap(new HashMap<>());
        Intent intent = new Intent(app, DialogActivity.class).putExtra(ExtraInfo.DIALOG_TYPE, 2).putExtra(ExtraInfo.DIALOG_CONTENT, content);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // The dialog is shown through posted work, so the main looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        // On this dialog the left button is the settings button.
        ShadowDialog.getLatestDialog().findViewById(me.torrenor.mobilecg.R.id.btn_left).performClick();

        Intent settings = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI, and the dialog activity
        // finishes itself after launching it.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aVideoCallIsAnsweredShowsThePeersVideoAndIsRecordedWhenHungUp() throws Exception {
        CGSDKClient sdk = SdkTestEnv.sdk();
        FrameCounter frames = new FrameCounter();
        // The listener must be removed at the end of the test, since the camera handler is reached
        // through getInstance_.
        CameraHandler.getInstance_(app).addListener(frames);

        MainActivity a = callAndWaitLiving(sdk, "dora", false);
        assertEquals("dora", a.getFrom());
        assertTrue(CallState.getInstance().isVideoCall());
        assertTrue(CallState.getInstance().isMyCameraOpen());
        // the call time runs and the peer's video and the own camera's reach the preview
        assertTrue(await(() -> !((android.widget.TextView) a.findViewById(R.id.call_duration)).getText().toString().isEmpty()));
        // More than three frames of each kind shows that both the peer's stream and the own camera
        // are flowing, not just a single frame.
        assertTrue(await(() -> frames.decoded.get() > 3 && frames.preview.get() > 3));

        hangUp(a);
        // one outgoing call record, answered
        assertTrue(await(() -> calls(sdk, "dora").size() == 1));
        DuduMessage m = calls(sdk, "dora").get(0);
        assertEquals("video_call_out", m.getMsgType());
        // A missed value of 0 marks the call as answered.
        assertEquals(0, raw(m).getIntValue("missed"));
        int decodedAtEnd = frames.decoded.get();
        Thread.sleep(300);
        // One extra frame is allowed for a frame already in flight when the call ended.
        assertTrue(frames.decoded.get() - decodedAtEnd <= 1);   // the peer's video stopped with the call
        CameraHandler.getInstance_(app).removeListener(frames);
    }
}
