/*
 * Chooses a push provider for the device, starts its push service and keeps the server informed of
 * the token. initPushProvider picks a provider on a background thread and, when the provider
 * changed or the token was never uploaded, resets the uploaded flag and schedules an upload. It
 * then starts the service. updateToken(provider, token) is the entry point when a new token
 * arrives. Provider code, uploaded flag and session id all live in IConfig rather than in the
 * instance. Uploads run on BackgroundExecutor's NETWORK thread and count as done only on result
 * code 2000.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.xiaomi.mipush.sdk.MiPushClient;

import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IPushHandler;
import me.torrenor.mobilecg.handler.interfaces.IPushService;
import me.torrenor.mobilecg.handler.pushservice.PushServiceFactory;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.net.protocol.BaseResult;
import me.torrenor.mobilecg.net.protocol.CountryCodeResult;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.UtilsImpl;
import me.torrenor.mobilecg.util.interfaces.IUtils;

public class PushHandler implements IPushHandler {
    /**
     * Public switches read by getProvider; turning one off skips that provider. With Huawei off,
     * the fallback yields no provider at all.
     */
    public static boolean HUAWEI_ENABLE = true;
    public static boolean XIAOMI_ENABLE = true;
    public static boolean GOOGLE_ENABLE = true;

    private Context context_;
    INetHandler netHandler;
    IConfig config;
    IUtils utils;

    public static PushHandler getInstance_(Context context) {
        return new PushHandler(context);
    }

    private PushHandler(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
        netHandler = NetHandler.getInstance_(context_);
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        config = ConfigHandler.getInstance_(context_);
        utils = UtilsImpl.getInstance_(context_);
    }

    @Override
    public void updateToken(String provider, String tokenValue) {
        // Compares against the token held by the service of the currently stored provider. A
        // missing service or a different token switches to the given provider and forces a fresh
        // upload; an identical token changes nothing.
        String oldProvider = config.getPushProvider();
        IPushService ps = PushServiceFactory.getPushService(oldProvider, context_.getApplicationContext());

        Utils.debug("Push update token " + (ps == null ? null : ps.getName()) + " " + tokenValue);

        if (ps == null || !ps.getToken().equals(tokenValue)) {
            ps = PushServiceFactory.getPushService(provider, context_.getApplicationContext());
            ps.setToken(tokenValue);
            config.setPushProvider(provider);
            config.setTokenUploaded(false);

            updateToken();
        }
    }


    @Override
    public void initPushProvider() {
        BackgroundExecutor.execute(() -> {
            initPushProvider_();
        }, BackgroundExecutor.ThreadType.CALCULATION);
    }

    void initPushProvider_() {
        Utils.debug("Push init push provider");
        String provider = getProvider();

        Utils.debug("Push use push " + provider);

        if (provider == null) {
            return;
        }

        // Also re-uploads when the provider is unchanged but the last upload did not succeed.
        // updateToken only queues work, so startPushService below may run before the upload
        // finishes.
        if (!provider.equals(config.getPushProvider()) || !config.getTokenUploaded()) {
            config.setPushProvider(provider);
            config.setTokenUploaded(false);
            Utils.debug("Push provider changed ");

            updateToken();
        }
        startPushService();
    }

    private String getProvider() {
        String provider;

        Utils.debug("Push getProvider");

        // Priority order is Xiaomi ("7"), then Huawei ("6"), then Google Play services ("1"), then
        // Huawei as fallback. These codes are passed to PushServiceFactory and sent with the token
        // upload.
        if (XIAOMI_ENABLE && utils.isXiaomiPhone()) {
            Utils.debug("Push xiaomi phone");

            provider = "7";
        } else if (HUAWEI_ENABLE && utils.isHuaweiPhone()) {
            Utils.debug("Push huawei phone");

            provider = "6";
        } else if (GOOGLE_ENABLE&&checkPlayServices(context_)) {
            Utils.debug("Push use google service");
            //存在google服务切google服务可用
            provider = "1";
        } else {
            //在中国
            Utils.debug("Push in China 默认用华为");
            provider = HUAWEI_ENABLE ? "6" : null;
        }
        return provider;
    }

    private boolean checkPlayServices(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        // Any status other than SUCCESS counts as unavailable.
        return resultCode == ConnectionResult.SUCCESS;
    }

    private String doRequestCountryCodeByIP() {
        // Collapses a null result or a null country code to the empty string.
        CountryCodeResult result = netHandler.getForCountryCodeResult();
        if (result == null) {
            return "";
        } else {
            if (result.countryCode == null) {
                return "";
            } else {
                return result.countryCode;
            }
        }
    }

    @Override
    public void updateToken() {
        BackgroundExecutor.execute(() -> {
            updateToken_();
        }, BackgroundExecutor.ThreadType.NETWORK);
    }

    void updateToken_() {
        IPushService ps = PushServiceFactory.getPushService(config.getPushProvider(), context_.getApplicationContext());
        if (ps != null) {
            String token = ps.getToken();
            String provider = config.getPushProvider();
            // Uploads only when there is a token, it hasn't been uploaded yet and a session id
            // exists; otherwise nothing is sent and the flag stays false. The token is sent as
            // token@configName, e.g. "abc@main".
            if (!TextUtils.isEmpty(token)
                    && !config.getTokenUploaded() && !TextUtils.isEmpty(config.getSessionId())) {
                token = String.format("%s@%s", ps.getToken(), CGSDKClientImpl.getInternalInstance().getPushConfigName());

                Utils.debug("uploadPushToken : " + token + ", " + provider);
                BaseResult result = netHandler.postForTokenUpdateResult(token, provider);

                if (result == null) {
                    Utils.debug("uploadPushToken result is null");
                } else {
                    Utils.debug("uploadPushToken result : " + result.toString());
                    // A null result or any code other than 2000 leaves the flag false, so a later
                    // updateToken tries again and startPushService keeps requesting a token.
                    if (result != null && result.getResultCode() == 2000) {
                        config.setTokenUploaded(true);
                    }
                }
            }
        }
    }

    @Override
    public void startPushService() {
        Utils.debug("Push start push service");

        final IPushService ps = PushServiceFactory.getPushService(config.getPushProvider(), context_.getApplicationContext());

        if (ps != null) {
            ps.startService(context_);

            // A token is requested on every start until an upload has succeeded, and the request
            // runs on the NETWORK thread.
            if (!config.getTokenUploaded()) {
                BackgroundExecutor.execute(() -> {
                    ps.requestToken(context_);
                }, BackgroundExecutor.ThreadType.NETWORK);
            }
        }
    }

    @Override
    public void clearNotification() {
        // Always uses the Xiaomi client, whatever provider is configured.
        MiPushClient.clearNotification(context_);
    }
}
