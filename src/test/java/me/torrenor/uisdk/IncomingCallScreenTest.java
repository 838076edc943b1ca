/*
 * Rings the phone twice through the base class's ring(). The first call is accepted on the
 * incoming view and hung up; the second is refused from that view. After each call, the user's
 * call records grow by one. The test reads the newest record at index 0 and its raw JSON for the
 * missed flag and the reason.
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
import me.torrenor.uisdk.activity.MainActivity;
import me.torrenor.voip.VoipImage;

/** Incoming calls: accepted on the incoming view, and refused. */
public class IncomingCallScreenTest extends CallScreenTestBase {

    @Test
    public void anIncomingCallIsAcceptedThenOneIsRejectedAndRecorded() throws Exception {
        CGSDKClient sdk = SdkTestEnv.sdk();
        // Earlier records may already exist, so every later check compares against this starting
        // count.
        int before = calls(sdk, ME).size();

        MainActivity a = ring();
        assertTrue(CallService.getInstance().isIncoming());
        // A wall-clock pause before the click; await advances only the simulated looper time.
        Thread.sleep(900);
        a.findViewById(R.id.btn_accept).performClick();
        // Accepting swaps the response view for the living view on the same activity, as the next
        // line also checks.
        assertTrue(await(() -> status(CallState.Status.Living) && shown(a, R.id.call_living_view)));
        assertFalse(shown(a, R.id.call_response_view));
        hangUp(a);
        assertTrue(await(() -> calls(sdk, ME).size() == before + 1));
        assertEquals("video_call", calls(sdk, ME).get(0).getMsgType());
        // An answered call is recorded as not missed.
        assertEquals(0, raw(calls(sdk, ME).get(0)).getIntValue("missed"));

        MainActivity b = ring();
        Thread.sleep(900);
        b.findViewById(R.id.btn_hangup).performClick();
        // Refusing from the incoming view finishes the activity and returns CallService to idle.
        assertTrue(await(() -> b.isFinishing() && CallService.getInstance().isIdle()));
        assertTrue(await(() -> calls(sdk, ME).size() == before + 2));
        DuduMessage refused = calls(sdk, ME).get(0);
        assertEquals("video_call", refused.getMsgType());
        assertEquals(0, raw(refused).getIntValue("missed"));
        // A refused call is also not missed; it is told apart from an answered one by the reason,
        // which equals the refuse tip resource.
        assertEquals(app.getString(R.string.solrofen_call_tip_refuse), raw(refused).getString("reason"));
    }
}
