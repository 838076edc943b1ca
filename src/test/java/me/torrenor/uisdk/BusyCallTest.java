/*
 * Rings carl while the shadow TelephonyManager reports an off-hook phone call. The listener wraps
 * DefaultCallListener to record each CallEvent and still run its default handling. The test counts
 * the call records with carl, rings carl through IMService.videoCall, then waits for exactly one
 * more record and a MISSED_CALL event. It also checks that no call screen opened and that the call
 * state goes back to idle.
 */
package me.torrenor.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.junit.Test;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.model.CallInfo;
import me.torrenor.mobilecg.sdk.CGSDKClient;

/** A call that rings during a phone call is answered busy, recorded as missed and reported to the app. */
public class BusyCallTest extends CallScreenTestBase {

    @Test
    public void aCallDuringAPhoneCallIsAnsweredBusyAndRecordedMissed() throws Exception {
        CGSDKClient sdk = SdkTestEnv.sdk();
        List<CGSDKClient.CallEvent> events = new CopyOnWriteArrayList<>();
        DefaultCallListener listener = new DefaultCallListener(app) {
            @Override
            public void onCallEvent(CGSDKClient.CallEvent event, CallInfo caller, CallInfo receiver,
                                    String handleId, String liveId) {
                events.add(event);
                super.onCallEvent(event, caller, receiver, handleId, liveId);
            }
        };
        sdk.setCallListener(listener);
        // The count is taken first, since the store may already hold call records with carl from
        // this JVM.
        int before = calls(sdk, ME).size();

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Waits until CallService has picked up the phone call, so the ring comes only after that.
        assertTrue(await(() -> CallService.getInstance().isSystemCall()));

        Thread.sleep(900);
        IMService.getInstance_(app).videoCall(ME, "{\"id\":\"" + ME + "\",\"nickname\":\"Carl\"}");
        // Both parts must hold at once: one new record and the MISSED_CALL event reaching the
        // listener.
        assertTrue(await(() -> calls(sdk, ME).size() == before + 1 && events.contains(CGSDKClient.CallEvent.MISSED_CALL)));
        // calls() lists newest first, so index 0 is the record just added.
        DuduMessage missed = calls(sdk, ME).get(0);
        assertEquals(1, raw(missed).getIntValue("missed"));
        // no call screen rang, and no call is left in progress
        assertNull(screen());
        assertTrue(await(() -> CallState.getInstance().isIdle()));
    }
}
