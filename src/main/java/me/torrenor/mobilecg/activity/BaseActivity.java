/*
 * Base activity that connects each screen to shared singletons in onCreate and passes its own
 * lifecycle callbacks on to registered ILifeCycle objects. It also starts or stops the camera on
 * resume and pause, and checks login again on resume. Status bar colours go through a
 * SystemBarTintManager built in onCreate, so the colour setters only work after onCreate.
 * Subclasses change behaviour by overriding needCamera, needLogin, getParamsMap, isVideoEncoding
 * and checkLoginStatus.
 */
package me.torrenor.mobilecg.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.HostAction;
import me.torrenor.mobilecg.actions.SystemActions;
import me.torrenor.mobilecg.actions.interfaces.ISystemActions;
import me.torrenor.mobilecg.activity.view.interfaces.ILifeCycle;
import me.torrenor.mobilecg.activity.view.interfaces.ILifeCycleManager;
import me.torrenor.mobilecg.activity.view.interfaces.IStatusbarColorSetter;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.listener.ActivityDestroyCallback;
import me.torrenor.mobilecg.util.DialogHandle;
import me.torrenor.mobilecg.util.LanguageUtils;
import me.torrenor.mobilecg.util.NotifyUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IDialogHandle;
import me.torrenor.mobilecg.util.interfaces.ILanguageUtils;
import me.torrenor.mobilecg.util.interfaces.INotifyUtils;

/**
 * Turns off lint's check that every Activity subclass is declared in the manifest.
 */
@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity implements ILifeCycleManager, IStatusbarColorSetter {

    /**
     * Set to this in onCreate and null before it, so the receivers and showNotification depend on
     * onCreate having run.
     */
    protected Context context = null;
    protected MainApp mApp;
    protected IDialogHandle dialogHandle;
    protected INotifyUtils notifyUtils;
    protected ICamera cameraHandler;
    protected IMService imService;
    protected ISystemStatus systemStatus;

    boolean proximity = false;
    protected ILanguageUtils languageUtils;
    /**
     * Language and country joined by an underscore, for example "en" and "US" give "en_US";
     * onResume passes it to loginToTcpServer.
     */
    protected String langCountry;
    protected IConfig config;

    /**
     * Taken from the finish broadcast's "is_need_restart_app" extra, and false when that extra is
     * absent.
     */
    protected boolean isNeedRestart = false;
    /**
     * Set to true at the start of onDestroy, before receivers and lifecycle objects are torn down.
     */
    protected boolean isDestoryed = false;

    /**
     * Because this is a HashSet, an object registered twice is stored once and called once per
     * event; the order of calls is not defined.
     */
    private final Set<ILifeCycle> lifeCycleSet = new HashSet<>();

    /**
     * Loaded in onCreate; used as the default tint and as the foreground layer drawn over any
     * background colour.
     */
    private int statusbarFgColor;

    // tint manager
    private SystemBarTintManager systemBarTintManager;
    private ISystemActions systemActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.debug(getClass().getSimpleName() + " ---> Create");
        super.onCreate(savedInstanceState);
        context = this;
        mApp = MainApp.getInstance();
        dialogHandle = DialogHandle.getInstance_();
        notifyUtils = NotifyUtils.getInstance_(context);
        cameraHandler = CameraHandler.getInstance_(this);
        imService = IMService.getInstance_(this);
        languageUtils = LanguageUtils.getInstance_(this);
        imService = IMService.getInstance_(this);
        langCountry = languageUtils.getCurrentLanguage() + "_" + languageUtils.getCurrentCountry();
        systemActions = SystemActions.getInstance_(this, this);
        config = ConfigHandler.getInstance_(this);
        languageUtils = LanguageUtils.getInstance_(this);

        HostAction action = HostAction.getInstance_(this);
        if (!action.cacheIpSuccess())
            showNetworkAlert();
        systemStatus = SystemStatus.getInstance_();

        // The tint manager must exist before the setStatusBarBackgroundColor call below and before
        // any colour setter runs.
        systemBarTintManager = new SystemBarTintManager(this);
        systemBarTintManager.setStatusBarTintEnabled(true);

        statusbarFgColor = getResources().getColor(R.color.solrofen_default_statusbar_color);

        // The starting status bar colour is the default foreground drawn over the black background
        // resource.
        setStatusBarBackgroundColor(getResources().getColor(R.color.solrofen_status_bar_color_black));
    }

    @Override
    public void setDefaultStatusBarColor() {
        setStatusBarColor(statusbarFgColor);
    }

    @Override
    public void setStatusBarColor(int color) {
        systemBarTintManager.setTintColor(color);
    }

    @Override
    public void setStatusBarBackgroundColor(int color) {
        // compositeColors draws statusbarFgColor over color using the foreground's alpha: an
        // opaque foreground gives back statusbarFgColor unchanged, and a fully transparent one
        // gives back color.
        systemBarTintManager.setTintColor(ColorUtils.compositeColors(statusbarFgColor, color));
    }

    private void showNetworkAlert() {
    }

    /**
     * Registered for the "me.torrenor.open_network_is_local" local action in registerReceivers.
     */
    private BroadcastReceiver networkIsLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.debug("Network is local");
            showNetworkAlert();
        }
    };

    /**
     * Reacts to the "me.torrenor.open_finish_activity" local action by recording the restart flag
     * and then finishing this activity.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            isNeedRestart = intent.getBooleanExtra("is_need_restart_app", false);
            Utils.debug("BroadcastActions.FINISH_ACTIVITY has been received. isNeedRestart: " + isNeedRestart);
            finish();
        }
    };

    @Override
    protected void onStart() {
        // Runs on every start, so a face beauty setting changed on another screen takes effect
        // when the user comes back.
        cameraHandler.switchFaceBeauty(config.isFaceBeautyEnable());
        startAllLifeCycleObjs();
        Utils.debug(getClass().getSimpleName() + " ---> Start");
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Lifecycle objects stop before the framework's onStop, the mirror of onStart, where they
        // start before super.onStart.
        stopAllLifeCycleObjs();
        Utils.debug(getClass().getSimpleName() + " ---> Stop");
        super.onStop();
    }

    public void setTitleText(int resId) {
        // findViewById returns null when the layout has no R.id.txt_title, so calling this before
        // setContentView, or with such a layout, throws NullPointerException.
        TextView txt = (TextView) findViewById(R.id.txt_title);
        txt.setVisibility(View.VISIBLE);
        txt.setText(getString(resId));
    }

    public void setTitleText(String text) {
        TextView txt = (TextView) findViewById(R.id.txt_title);
        txt.setVisibility(View.VISIBLE);
        txt.setText(text);
    }

    public void setTitleText(Spannable spannable) {
        TextView txt = (TextView) findViewById(R.id.txt_title);
        txt.setVisibility(View.VISIBLE);
        txt.setText(spannable);
    }

    /**
     * Hook that onResume calls when login is required but the app is neither logged in nor logged
     * out; the base version does nothing.
     */
    protected void processKickOffByOthers(boolean needDialog) {
    }

    @Override
    public void finish() {
        Utils.debug(getClass().getSimpleName() + " ---> Finish");
        super.finish();
    }

    /**
     * Set by finishAndWaitDestroy and called from onDestroy.
     */
    private ActivityDestroyCallback activityDestroyCallback;

    @Override
    protected void onDestroy() {
        isDestoryed = true;
        unRegisterReceivers();
        // Clearing the flag cancels a notification still waiting in showNotification's delayed
        // task.
        config.setNotifyOnGoingShowNotify(false);
        Utils.debug(getClass().getSimpleName() + " ---> Destroy");
        if (activityDestroyCallback != null) {
            activityDestroyCallback.onDestroy();
        }
        // Cleared after the call so the callback runs at most once.
        activityDestroyCallback = null;
        // Objects get onDestroy before the set is emptied; clearing first would skip them.
        destroyAllLifeCycleObjs();
        clearAllLifeCycleObjs();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Utils.debug(getClass().getSimpleName() + " ---> Pause");
        super.onPause();
        // When the screen needs the camera and no call is active, video is paused. Otherwise, with
        // no active call, the camera stops only if the app has left the foreground. During a call
        // the camera is left alone.
        if (needCamera()) {
            if (CallState.getInstance().isStatus(CallState.Status.Idle)) {
                cameraHandler.handleVideoPause();
            }
        } else if (CallState.getInstance().isStatus(CallState.Status.Idle)){
            Utils.debug("Camera isAppForground "+Utils.isAppForground(this));
            if(!Utils.isAppForground(this)){
                cameraHandler.stopCamera(null);
            }
        }

        showNotification();
        pauseAllLifeCycleObjs();
        Utils.debug(getClass().getSimpleName() + " ---> Pause over");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Utils.debug(getClass().getSimpleName() + " ---> NewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    private void showNotification() {
        // The ongoing notification is shown only when the "stay_top" preference is true, and it
        // defaults to false.
        boolean isStay = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("stay_top", false);
        if (isStay) {
            config.setNotifyOnGoingShowNotify(true);
            // The 150 ms delay lets a following onResume clear the flag first. For example, going
            // from one activity of this app to another pauses the first and resumes the second
            // within that window, so no notification is posted.
            new Handler().postDelayed(() -> {
                if (config.getNotifyOnGoingShowNotify()) {
                    notifyUtils.backgroundGoingNotification(context);
                }
            }, 150);
        }
    }

    private void registerReceivers() {
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(context).registerReceiver(finishReceiver, new IntentFilter("me.torrenor.open_finish_activity"));
        LocalBroadcastManager.getInstance(context).registerReceiver(networkIsLocalReceiver, new IntentFilter("me.torrenor.open_network_is_local"));
    }

    private void unRegisterReceivers() {
        // Any exception is logged and swallowed so that onDestroy still finishes its cleanup.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(finishReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(networkIsLocalReceiver);
        } catch (Exception e) {
            Utils.debug("BaseActivity : " + e.toString());
        }
    }

    /**
     * Wall-clock time in milliseconds of the latest onResume.
     */
    private long resumeTimestamp;

    @Override
    protected void onResume() {
        Utils.debug(getClass().getSimpleName() + " ---> Resume");
        resumeTimestamp = System.currentTimeMillis();
        super.onResume();
        // The camera starts right after super.onResume, before receivers and lifecycle objects
        // resume.
        onResumeCamera();

        config.setNotifyOnGoingShowNotify(false);
        registerReceivers();
        resumeAllLifeCycleObjs();

        // When no one is logged in and isLogout is false, processKickOffByOthers runs and the
        // method returns early, so "Resume over" is not logged. Otherwise, if checkLoginStatus is
        // false and a CallService instance exists, a TCP login starts with langCountry and the
        // configured phone code.
        if (needLogin()) {
            if (!mApp.isLoginedIn() && !mApp.isLogout) {
                Utils.debug("No login, quit now");
                processKickOffByOthers(true);
                return;
            } else {
                boolean result = checkLoginStatus();
                if (!result && CallService.getInstance() != null) {
                    Utils.debug("No login,try login");
                    String regionCode = config.getPhoneCode();
                    systemActions.loginToTcpServer(langCountry, regionCode);
                }
            }
        }
        Utils.debug(getClass() + " ---> Resume over");
    }

    public void onResumeCamera() {
        if (needCamera()) {
            // In the base class the parameter map is null, the encoding flag is false and the
            // camera is not opened immediately; subclasses override the first two.
            cameraHandler.startCamera(getParamsMap(), isVideoEncoding(), openCameraImmediately());
        }
    }

    private boolean openCameraImmediately() {
        return false;
    }

    public Map<String, String> getParamsMap() {
        return null;
    }

    public boolean isVideoEncoding() {
        return false;
    }

    protected boolean needCamera() {
        return false;
    }


    /**
     * Returns false when the screen is off. Otherwise it looks for a running process whose name
     * equals the package name exactly and whose importance is IMPORTANCE_FOREGROUND. A process
     * with a suffix such as ":remote" never matches, and a null process list gives false.
     */
    @SuppressLint("NewApi")
    public boolean isAppOnForeground() {
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isInteractive replaced isScreenOn from API level 20 (KITKAT_WATCH), so older devices
        // take the first branch.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            isScreenOn = pm.isScreenOn();
        else
            isScreenOn = pm.isInteractive();

        if(isScreenOn){
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            String packageName = getApplicationContext().getPackageName();

            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.processName.equals(packageName)
                            && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                        return true;
                    }
                }
            }
        }


        return false;
    }

    /**
     * By default login means the message server is logged in; onResume uses this to decide whether
     * to log in again.
     */
    protected boolean checkLoginStatus() {
        return imService.messageServerIsLogined();
    }

    public boolean needLogin() {
        return true;
    }

    /**
     * The callback runs later in onDestroy, not when finish is called; calling this twice before
     * destruction keeps only the second callback.
     */
    public void finishAndWaitDestroy(ActivityDestroyCallback callback) {
        activityDestroyCallback = callback;
        finish();
    }

    public boolean needProximitySensor() {
        return false;
    }

    public void sendLocalBroadCast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * INVISIBLE keeps each view's layout space, unlike GONE. A null array does nothing, but a null
     * element throws.
     */
    public void showHideViews(View[] views, boolean show) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Only status 444 and status 2000 show a toast; every other status is ignored.
     */
    protected void handleErrorCode(int status) {
        if (status == 444) {
            mApp.toast(R.string.solrofen_need_network);
        } else if (status == 2000) {
            mApp.toast(R.string.solrofen_server_error);
        }
    }

    @Override
    public void registerLifeCycle(ILifeCycle object) {
        lifeCycleSet.add(object);
    }

    @Override
    public void unregisterLifeCycle(ILifeCycle object) {
        lifeCycleSet.remove(object);
    }

    @Override
    public void clearAllLifeCycleObjs() {
        lifeCycleSet.clear();
    }

    /**
     * The set is copied into a list so a callback can register or unregister objects during the
     * loop without a ConcurrentModificationException; objects added during the loop are not called
     * this round.
     */
    private void resumeAllLifeCycleObjs() {
        List<ILifeCycle> list = new ArrayList<>(lifeCycleSet);
        for (ILifeCycle lifeCycle : list) {
            Utils.debugFormat("@@@ %s onResume", lifeCycle);
            lifeCycle.onResume();
        }
    }

    private void pauseAllLifeCycleObjs() {
        List<ILifeCycle> list = new ArrayList<>(lifeCycleSet);
        for (ILifeCycle lifeCycle : list) {
            Utils.debugFormat("@@@ %s onPause", lifeCycle);
            lifeCycle.onPause();
        }
    }

    private void startAllLifeCycleObjs() {
        List<ILifeCycle> list = new ArrayList<>(lifeCycleSet);
        for (ILifeCycle lifeCycle : list) {
            Utils.debugFormat("@@@ %s onStart", lifeCycle);
            lifeCycle.onStart();
        }
    }

    private void stopAllLifeCycleObjs() {
        List<ILifeCycle> list = new ArrayList<>(lifeCycleSet);
        for (ILifeCycle lifeCycle : list) {
            Utils.debugFormat("@@@ %s onStop", lifeCycle);
            lifeCycle.onStop();
        }
    }

    private void destroyAllLifeCycleObjs() {
        List<ILifeCycle> list = new ArrayList<>(lifeCycleSet);
        for (ILifeCycle lifeCycle : list) {
            Utils.debugFormat("@@@ %s onDestory", lifeCycle);
            lifeCycle.onDestroy();
        }
    }

    /**
     * Replaces the window background drawable with a plain colour drawable, which shows behind the
     * content wherever the content does not paint.
     */
    protected void setWindowBackgroundColor(int color) {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

}
