/*
 * Runs a background loop that keeps calling VCloudHelper.processGetGroupInfoTask until stopRun is
 * called.
 */
package cn.v5.peiwan.base;

import android.util.Log;

/**
 * 异步请求群信息
 *
 */
class VCloudGetGroupInfoThread extends Thread {

    private volatile boolean isRunning = true;

    public void stopRun() {
        isRunning = false;
        // The flag is cleared before queueing the -1 task, so once the current
        // processGetGroupInfoTask call returns, the loop reads false and ends.
        VCloudHelper.getInstance().addGetGroupInfoTask(-1);
    }

    @Override
    public void run() {
        Log.d("Peiwan", "VCloudGetGroupInfoThread start ...");
        while (isRunning) {
            VCloudHelper.getInstance().processGetGroupInfoTask();
        }
        Log.d("Peiwan", "VCloudGetGroupInfoThread stop");
    }
}
