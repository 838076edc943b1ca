/*
 * Shows a camera or audio permission dialog chosen by the int DIALOG_TYPE extra, with the string
 * map from the DIALOG_CONTENT extra. Type 1 also listens on the local broadcast
 * "live.close_dialog" so the dialog can be closed from outside. Any other type finishes at once.
 * onDestroy removes the receiver under the same type check that added it.
 */
package me.torrenor.mobilecg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Map;

import me.torrenor.mobilecg.constant.ExtraInfo;
import me.torrenor.mobilecg.model.SerializableMap;

/**
 * Translucent activity that shows a permission dialog (camera or audio) over whatever screen is
 * open, so it can be started from a service. It finishes when the dialog is answered.
 */
public class DialogActivity extends BaseActivity {

    /**
     * True while a camera permission dialog is requested or shown, so only one is opened at a time.
     */
    public static boolean showCameraPermission = false;

    private static final int TYPE_CAMERA = 1;
    private static final int TYPE_AUDIO = 2;

    private int dialogType;

    // Any camera preview frame means the camera works, so the camera dialog is closed.
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dialogHandle.closeNormalDialog();
            showCameraPermission = false;
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the translucent theme applies to the window being created.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);

        // The default 0 matches neither type, so an intent without this extra falls to the finish
        // branch.
        dialogType = getIntent().getIntExtra(ExtraInfo.DIALOG_TYPE, 0);
        SerializableMap content = (SerializableMap) getIntent().getSerializableExtra(ExtraInfo.DIALOG_CONTENT);
        Map<String, String> extras = content.getMap();

        if (dialogType == TYPE_CAMERA) {
            LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("live.close_dialog"));
            // finish is passed as the answer callback, so answering the dialog ends the activity.
            dialogHandle.showCameraPermissionDialog(this, this::finish, extras);
        } else if (dialogType == TYPE_AUDIO) {
            dialogHandle.showAudioPermissionDialog(this, this::finish, extras);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is only registered for the camera type, so only that type removes it.
        if (dialogType == TYPE_CAMERA) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        }
        super.onDestroy();
    }
}
