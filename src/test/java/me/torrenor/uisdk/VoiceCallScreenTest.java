package me.torrenor.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.uisdk.activity.MainActivity;

/**
 * A call with the camera turned off while calling: it goes living as a voice call and stays without
 * camera, also when its screen goes away and comes back.
 */
public class VoiceCallScreenTest extends CallScreenTestBase {

    @Test
    public void aCallWithTheCameraOffStaysWithoutCameraWhenAnsweredAndIsRecorded() throws Exception {
        CGSDKClient sdk = SdkTestEnv.sdk();
        FrameCounter frames = new FrameCounter();
        CameraHandler.getInstance_(app).addListener(frames);

        MainActivity a = callAndWaitLiving(sdk, "dora", true);
        assertFalse(CallState.getInstance().isMyCameraOpen());
        assertTrue(CallState.getInstance().isMyManualCloseCamera());
        // the peer's video comes, the own camera sends nothing
        int previewAtLiving = frames.preview.get();
        assertTrue(await(() -> frames.decoded.get() > 3));
        assertTrue(frames.preview.get() - previewAtLiving <= 1);

        // the screen goes away (home): the call goes on under a notification, until the screen is back
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        assertTrue(await(() -> shadowOf(notifications).getNotification(10111) != null));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertTrue(await(() -> shadowOf(notifications).getNotification(10111) == null));
        assertFalse(CallState.getInstance().isMyCameraOpen());

        hangUp(a);
        assertTrue(await(() -> calls(sdk, "dora").size() == 1));
        assertEquals("video_call_out", calls(sdk, "dora").get(0).getMsgType());
        CameraHandler.getInstance_(app).removeListener(frames);
    }
}
