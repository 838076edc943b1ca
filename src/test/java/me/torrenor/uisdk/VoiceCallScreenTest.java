package me.torrenor.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.uisdk.activity.MainActivity;

/** A call with the camera turned off while calling: it goes living as a voice call and stays without camera. */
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

        hangUp(a);
        assertTrue(await(() -> calls(sdk, "dora").size() == 1));
        assertEquals("video_call_out", calls(sdk, "dora").get(0).getMsgType());
        CameraHandler.getInstance_(app).removeListener(frames);
    }
}
