/*
 * Wraps the application context in one process-wide instance. The instance owns the proximity wake
 * lock, counts started activities to tell foreground from background, and schedules the repeating
 * broadcast alarm. makeInstance has to run before getInstance is used. Activity tracking works
 * only when the base context is an Application, because only then are the lifecycle callbacks
 * registered. Chat-state queries go to SystemStatus and login state to ConfigHandler.
 */
package me.torrenor.mobilecg;

import com.facebook.drawee.backends.pipeline.Fresco;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.util.ToastUtils;
import me.torrenor.mobilecg.util.Utils;

/**
 * The SDK's process-wide context: a wrapper around the application context that also holds the
 * app-wide state the SDK shares (foreground/background, open chat, offline loading, call lock).
 * Created by CGSDKClientImpl.initialize through makeInstance; everything else uses getInstance.
 */
public class MainApp extends ContextWrapper {
    /**
     * Null until makeInstance runs, and never reset afterwards.
     */
    private static MainApp instance;
    /**
     * 5 * 60 * 1000 = 300000 ms: five minutes between alarm firings, and also the delay before the
     * first one.
     */
    private static final long HEART_BEAT_INTERVAL = 5 * 60 * 1000;

    /**
     * True once every activity of the app has stopped, false again when one starts.
     */
    public static boolean wasInBackground;

    public boolean isLogout;
    public boolean isNewLive;
    /**
     * Bubble total per contact id, from the latest bubble-count notice.
     */
    public Map<String, Integer> otherBubbleMap = new HashMap<String, Integer>();

    /**
     * Volatile, so a value written on one thread is seen by readers on other threads without
     * taking the instance lock.
     */
    private volatile boolean loadingOfflineMsg;
    /**
     * Reference counting is turned off in the constructor, so a single release frees the lock
     * however many times it was acquired.
     */
    private final PowerManager.WakeLock powerLock;
    /**
     * Started and not yet stopped activities, counted per class.
     */
    private final Map<Class<?>, Integer> startedActivities = new HashMap<Class<?>, Integer>();

    private MainApp(Context context) {
        // Always wraps the application context, even when an activity is passed in, so the
        // long-lived instance does not hold on to an activity.
        super(context.getApplicationContext());
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // turns the screen off while the phone is held to the ear during a call
        powerLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "mobilecg:proximity");
        powerLock.setReferenceCounted(false);
        // Only an Application can register lifecycle callbacks. With any other base,
        // startedActivities stays empty, isActivityActive is always false, and wasInBackground is
        // never updated.
        if (getBaseContext() instanceof Application) {
            ((Application) getBaseContext()).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    public static synchronized void makeInstance(Context context) {
        // The null check under the class lock makes repeated calls do nothing, so Fresco, the
        // screen metrics and the alarm are set up exactly once.
        if (instance == null) {
            instance = new MainApp(context);
            // the image pipeline behind CGImageView and the chat rows
            Fresco.initialize(instance.getBaseContext());
            // the screen metrics that the config hands to the views and the voip set-up
            DisplayMetrics metrics = instance.getResources().getDisplayMetrics();
            ConfigHandler config = ConfigHandler.getInstance_(instance);
            // Width takes the smaller side and height the larger, so the stored values are
            // portrait ones whatever the orientation at start-up; for example 1920x1080 in
            // landscape gives width 1080 and height 1920.
            config.setScreenWidth(Math.min(metrics.widthPixels, metrics.heightPixels));
            config.setScreenHeight(Math.max(metrics.widthPixels, metrics.heightPixels));
            config.setStatusBarHeight(Utils.getStatusBarHeight(instance));
            // The alarm repeats until stopHeartBeatAlarm cancels it.
            instance.startHeartBeatAlarm();
        }
    }

    /**
     * Returns null if makeInstance has not run yet.
     */
    public static MainApp getInstance() {
        return instance;
    }

    public void toast(int txtId) {
        ToastUtils.getInstance_(this).toast(txtId);
    }

    public void toast(String msg) {
        ToastUtils.getInstance_(this).toast(msg);
    }

    /**
     * The size of a dimension resource in pixels.
     */
    public int getPxFromDp(int dimenRes) {
        // getDimensionPixelSize rounds the size to whole pixels and returns at least 1 px for a
        // non-zero dimension.
        return getResources().getDimensionPixelSize(dimenRes);
    }

    public int getColorInt(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    /**
     * Whether a single chat is open.
     */
    public boolean isChating() {
        return SystemStatus.getInstance_().isChatting();
    }

    /**
     * Whether the open chat, single or group, is the one with this user or group id.
     */
    public boolean isChating(String id) {
        SystemStatus systemStatus = SystemStatus.getInstance_();
        String chatting = systemStatus.getChatting();
        String chattingGroup = systemStatus.getChattingGroup();
        // A null id gives false: equals(null) is false, and a null chatting value is skipped
        // before equals is called. The same id can match either a single or a group chat.
        return (chatting != null && chatting.equals(id))
                || (chattingGroup != null && chattingGroup.equals(id));
    }

    public boolean isChattingGroup() {
        return SystemStatus.getInstance_().isChattingGroup();
    }

    /**
     * Whether an activity of this class is started (visible) now.
     */
    public synchronized boolean isActivityActive(Class<? extends Activity> activityClass) {
        // A class counts as active while at least one of its instances is between onStart and
        // onStop; for example, with two started instances it stays active until both stop.
        return startedActivities.containsKey(activityClass);
    }

    public boolean isLoginedIn() {
        return ConfigHandler.getInstance_(this).isLoginSuccess();
    }

    public boolean isLoadingOfflineMsg() {
        return loadingOfflineMsg;
    }

    public void setLoadingOfflineMsg(boolean loading) {
        loadingOfflineMsg = loading;
    }

    /**
     * Takes the proximity lock when needed, releases it otherwise.
     */
    public void onProximityChangedNeedPowerLock(boolean need) {
        if (need) {
            if (!powerLock.isHeld()) {
                // Acquired without a timeout, so the lock is held until this method is called with
                // false.
                powerLock.acquire();
            }
        } else if (powerLock.isHeld()) {
            powerLock.release();
        }
    }

    public PowerManager.WakeLock getPowerLock() {
        return powerLock;
    }

    /**
     * Sets the repeating alarm that fires AlarmBroadcastReceiver: the heartbeat while the app is in
     * the background, and the due missed-call notices (which count as due for 10 minutes).
     */
    private void startHeartBeatAlarm() {
        // Request code 0 with this same explicit intent has to match the lookup in
        // stopHeartBeatAlarm, or that method would not find the PendingIntent to cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, AlarmBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // An inexact repeating alarm on the elapsed-realtime clock wakes the device, but the
        // system may batch deliveries, so the gaps are about five minutes rather than exactly
        // five. The first firing comes one interval after start-up.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + HEART_BEAT_INTERVAL, HEART_BEAT_INTERVAL, pendingIntent);
    }

    /**
     * Cancels the alarm that fires AlarmBroadcastReceiver (background heartbeat and missed-call
     * notice). The alarm is the broadcast PendingIntent with request code 0 for that receiver.
     */
    public void stopHeartBeatAlarm() {
        Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
        // With FLAG_NO_CREATE the call returns null instead of creating a PendingIntent, so when
        // no alarm was set this method does nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well means a later getBroadcast creates a fresh one.
            pendingIntent.cancel();
        }
    }

    private synchronized void onActivityStarted(Activity activity) {
        Integer count = startedActivities.get(activity.getClass());
        // Counted per class, because more than one instance of a class can be started; for
        // example, starting two instances of one class stores 2 for it.
        startedActivities.put(activity.getClass(), count == null ? 1 : count + 1);
        wasInBackground = false;
        // Any activity start means the app is in front again.
        SystemStatus.getInstance_().setAppAlive(true);
    }

    private synchronized void onActivityStopped(Activity activity) {
        Integer count = startedActivities.get(activity.getClass());
        if (count == null) {
            // started before this tracker was registered
            return;
        }
        // Decrements the count, and removes the key when it reaches zero, so containsKey in
        // isActivityActive sees only classes that are still started.
        if (count > 1) {
            startedActivities.put(activity.getClass(), count - 1);
        } else {
            startedActivities.remove(activity.getClass());
        }
        // The app is treated as in the background only when no class remains started. A new
        // activity starts before the old one stops, so moving between screens does not trigger
        // this.
        if (startedActivities.isEmpty()) {
            wasInBackground = true;
            SystemStatus.getInstance_().setAppAlive(false);
        }
    }

    /**
     * Passes on the two lifecycle events it needs to the outer instance's synchronized methods;
     * the other events are left empty.
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            MainApp.this.onActivityStarted(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MainApp.this.onActivityStopped(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
