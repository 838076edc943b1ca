/*
 * Reacts to connectivity broadcasts by comparing current availability and network type with the
 * last values seen, which are kept in static fields so they outlive each receiver instance. On a
 * real change it records the new state. If the network is up, it gives IMService the new IP and
 * type and refreshes the cached host IP. If the network is lost, it resets the config status,
 * marks the network down, sends local broadcasts to stop video and audio, and reports the TCP link
 * as closed to the SDK. Dependencies are fetched again from singletons on every broadcast.
 */
package me.torrenor.mobilecg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;

import com.solrofen.im.NetworkType;

import me.torrenor.mobilecg.actions.HostAction;
import me.torrenor.mobilecg.actions.interfaces.IHost;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.Device;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IDevice;
import me.torrenor.mobilecg.util.interfaces.INetwork;

/**
 * Receiver for network connectivity change actions.
 * 监听网络状态变化
 */
@Keep
public class NetReceiver extends BroadcastReceiver {
    IHost hostAction;
    IMService imService;

    IConfig config;
    INetwork network;
    IDevice device;
    /**
     * Null until the first broadcast, so the first event is always handled even when it matches
     * the boolean default.
     */
    private static NetworkType lastNetworkType = null;
    private static boolean lastNetConnected = false;//上次网络是否可用(false为不可用ture为可用)

    private void init_() {
        init();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // init_ must run first because doReceive uses the fetched dependencies without null
        // checks.
        init_();
        doReceive(context, intent);
    }

    void init() {
        MainApp app = MainApp.getInstance();
        config = ConfigHandler.getInstance_(app);
        hostAction = HostAction.getInstance_(app);
        device = Device.getInstance(app);
        network = NetworkUtils.getInstance(app);
        imService = IMService.getInstance_(app);
    }

    public void doReceive(Context context, Intent intent) {
        // 判断网络状态
        Utils.debugFormat("NetReceiver in TorreNor. status:%s,type:%s",
                network.isNetworkAvailable(), network.getNetworkType());

        // Drops repeated broadcasts. For example, two events that both report an available network
        // of the same type trigger the work only on the first.
        if (lastNetworkType != null
                && network.isNetworkAvailable() == lastNetConnected
                && network.getNetworkType() == lastNetworkType) {
            Utils.debugFormat("NetReceiver in TorreNor nochanged");

            return;
        }
        // Recorded before acting, so the next broadcast is compared against this state.
        lastNetConnected = network.isNetworkAvailable();
        lastNetworkType = network.getNetworkType();

        if (network.isNetworkAvailable()) {
            // 设置新的ip地址
            imService.setLocalIp(device.getIpAddress());
            imService.setNetwork(true, network.getNetworkType(), device.getIpAddress(), false);
            hostAction.cacheHostIP();
            networkChange(context, true);
        } else {
            config.setStatus(0);
            imService.setNetwork(false, NetworkType.NETWORK_UNKNOWN, device.getIpAddress(), false);
            sendNetStatusNotification(context, false);
            networkChange(context, false);

            //关闭本地摄像头和视频发送
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("me.torrenor.open_stop_video_audio"));

            // update status
            SystemStatus s = SystemStatus.getInstance_();
            // The TCP flag is cleared locally first, then the SDK's users are told the link is
            // down.
            s.setTcpConnected(false);

            //通知SDK用户TCP链接断开
            CGSDKClientImpl.getInternalInstance().notifyTcpConnection(false);
        }
    }

    /**
     * 网络状态变化是否成功的通知
     */
    private void sendNetStatusNotification(Context context, boolean isSucc) {
        // Receivers read the outcome from the is_succ extra; this class only ever sends false
        // here.
        Intent intent = new Intent("me.torrenor.open_net_status");
        intent.putExtra("is_succ", isSucc);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 网络状态是否变化了
     */
    private void networkChange(Context context, boolean isSucc) {
        // Sent on every real change, with is_succ true when the network is available and false
        // when it is lost.
        Intent intent = new Intent("me.torrenor.open_network_change");
        intent.putExtra("is_succ", isSucc);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
