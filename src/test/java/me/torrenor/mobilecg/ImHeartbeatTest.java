/*
 * Checks the repeating alarm set up at login. Firing it sends a heartbeat only while
 * MainApp.wasInBackground is true, and the heartbeat is observed through the local net-status
 * broadcast.
 */
package me.torrenor.mobilecg;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ImHeartbeatTest {

    @Test
    public void theAlarmSendsAHeartbeatWhileTheAppIsInTheBackground() throws Exception {
        SdkTestEnv.loggedIn("alice");
        List<Boolean> heartbeats = new CopyOnWriteArrayList<>();
        // The net-status action carries other updates too; only intents flagged is_heart_beat are
        // recorded, each with its is_succ value.
        LocalBroadcastManager.getInstance(SdkTestEnv.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("is_heart_beat", false)) {
                    heartbeats.add(intent.getBooleanExtra("is_succ", false));
                }
            }
        }, new IntentFilter("me.torrenor.open_net_status"));

        AlarmManager alarmManager = (AlarmManager) MainApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm must be the one whose PendingIntent targets
        // AlarmBroadcastReceiver; send() then fires it as the system would.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        MainApp.wasInBackground = false;
        alarm.operation.send();
        // In the foreground no heartbeat is expected, so the test waits a fixed 300 ms and then
        // requires the list to be still empty.
        Thread.sleep(300);
        assertTrue(await(() -> true) && heartbeats.isEmpty());

        MainApp.wasInBackground = true;
        alarm.operation.send();
        // Only a heartbeat reported as successful counts, not merely one that was attempted.
        assertTrue(await(() -> heartbeats.contains(true)));
    }
}
