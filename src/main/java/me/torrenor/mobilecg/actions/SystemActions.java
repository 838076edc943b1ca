/*
 * Runs system-level requests for a view on background threads: file deletion, server list refresh,
 * TCP login, device traversal lookup, permission settings, config update checks, locale updates,
 * media config fetches and avatar upload. Every public method except uploadAvatar schedules a
 * matching underscore method on BackgroundExecutor (CALCULATION or NETWORK). That method calls the
 * wrapped net handler, stores results through the config handler and reports back through the
 * proxied view. doGetServerUrl_ saves fresh server lists to config, copies the first two file
 * servers into Constant and then logs in to the TCP server. readConfig schedules delayed retries,
 * and the count field is shared across those attempts.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.palmwin.proxy.JsonProxy;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.actions.interfaces.ISystemActions;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.PhoneHandler;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IPhoneHandler;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.net.protocol.AvailableServerResult;
import me.torrenor.mobilecg.net.protocol.BaseResult;
import me.torrenor.mobilecg.net.protocol.DeviceTraversingResult;
import me.torrenor.mobilecg.net.protocol.MediaLibConfig;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.FileUploadHandler;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Device;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.UtilsImpl;
import me.torrenor.mobilecg.util.interfaces.IDevice;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.INetwork;
import me.torrenor.mobilecg.util.interfaces.IUtils;
import me.torrenor.mobilecg.viewinterfaces.ISystemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemActions implements ISystemActions {
    /**
     * Counts the delayed retries readConfig has scheduled after failed media config fetches. A
     * forced read resets it to 0, so at most four retries follow one forced attempt.
     */
    private int count = 0;
    IMService imService;
    ImageUtils imageUtils;
    ISystemView view;
    IPhoneHandler phoneHandler;
    IUtils utils;
    INetHandler netHandler;
    IConfig config;
    IDevice device;
    INetwork network;
    IFile fileUtils;
    IFileHandler fileHandler;
    ICamera camerHandler;
    private Context context_;
    private Object view_;
    /**
     * The constructor is private, and getInstance_ builds a fresh instance on every call rather
     * than reusing one.
     */
    private SystemActions(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }
    public static SystemActions getInstance_(Context context, Object view) {
        return new SystemActions(context, view);
    }
    private void init_() {
        imService = IMService.getInstance_(context_);
        imageUtils = ImageUtils.getInstance_(context_);
        phoneHandler = PhoneHandler.getInstance_(context_);
        utils = UtilsImpl.getInstance_(context_);
        netHandler = NetHandler.getInstance_(context_);
        // The plain handler is replaced by the proxy from NetHandlerRetryInvocationHandler, so
        // every netHandler call in this class goes through that wrapper.
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        camerHandler = CameraHandler.getInstance_(context_);
        init();
        // view_ is only an Object. It is wrapped in an ISystemView proxy so callbacks can be
        // invoked through the interface.
        view = (ISystemView) ReflectInterfaceProxy.newInstance(ISystemView.class, view_);
    }
    /**
     * Must run during construction, because every underscore method reads config, device, network
     * or fileUtils.
     */
    void init(){
        config = ConfigHandler.getInstance_(context_);
        device = Device.getInstance(context_);
        network = NetworkUtils.getInstance(context_);
        fileUtils = FileUtils.getInstance_(context_);
        fileHandler = FileHandler.getInstance_(context_);
    }
    @Override
    public void deleteFile(String filepath) {
        // Deletion runs off the caller's thread. The null and existence checks happen later, in
        // deleteFile_.
        BackgroundExecutor.execute(() -> deleteFile_(filepath), BackgroundExecutor.ThreadType.CALCULATION);
    }
    void deleteFile_(String filepath) {
        // Skips paths that Utils.isNull rejects and paths with no existing file, so
        // fileUtils.deleteFile only receives existing paths.
        if (!Utils.isNull(filepath)) {
            File file = new File(filepath);
            if (file.exists()) {
                fileUtils.deleteFile(filepath);
            }
        }
    }
    @Override
    public void doGetServerUrl(String langCountry,String regionCode) {
        BackgroundExecutor.execute(() -> doGetServerUrl_(langCountry,regionCode), BackgroundExecutor.ThreadType.NETWORK);
    }
    void doGetServerUrl_(String langCountry,String regionCode) {
        Utils.debugFormat("FileServer getServerUrl");
        // When no result comes back, the refresh is skipped and login uses whatever TCP server
        // list config already holds.
        AvailableServerResult result = netHandler.getForAvailableServersResult();
        if (result == null) {
            Utils.debugFormat("FileServer getServerUrl return null");
            doLoginToTcpServer(langCountry,regionCode);
            return;
        }
        JSONArray newFileServers = null, newTcpServers = null;
        // A missing or empty server list falls back to the stored list, re-parsed from config. If
        // the stored string is not valid JSON, the array stays null.
        if (result.fileServers == null || result.fileServers != null && result.fileServers.length == 0) {
            try {
                newFileServers = new JSONArray(config.getFileServer());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            newFileServers = new JSONArray(Arrays.asList(result.fileServers));
        }

        if (result.tcpServers == null || result.tcpServers != null && result.tcpServers.length == 0) {
            try {
                newTcpServers = new JSONArray(config.getTcpServer());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            newTcpServers = new JSONArray(Arrays.asList(result.tcpServers));
        }
        // Config is written only when both lists resolved, and the update time is set together
        // with them. Whether or not anything is stored, the read and login below still run.
        if (newFileServers != null && newTcpServers != null) {
            config.setFileServer(newFileServers.toString());
            config.setTcpServer(newTcpServers.toString());
            config.setServerUpdateTime(System.currentTimeMillis());
        }
        // readFileServerConfig only schedules its work, so Constant may not be updated before
        // login starts. Login reads the TCP list straight from config, so it does not depend on
        // Constant.
        readFileServerConfig();
        doLoginToTcpServer(langCountry,regionCode);
    }

    @Override
    public void readFileServerConfig() {
        BackgroundExecutor.execute(()-> readFileServerConfig_(),BackgroundExecutor.ThreadType.CALCULATION);
    }

    void readFileServerConfig_() {
        try {

            // Index 0 becomes the main upload URL and index 1 the backup. For ["a","b","c"], main
            // is a, backup is b and c is ignored. With one entry, the backup keeps its previous
            // value. A JSONException leaves Constant unchanged.
            JSONArray fileServers = new JSONArray(config.getFileServer());
            if (fileServers != null && fileServers.length() > 0) {
                Constant.setServerUrlUpload( fileServers.getString(0));
                if (fileServers.length() > 1) {
                    Constant.setServerUrlUploadBack( fileServers.getString(1));
                }
                Utils.debugFormat("FileServer main: %s  back: %s", Constant.getServerUrlUpload(), Constant.getServerUrlUploadBack());
            }
        } catch (JSONException e) {

        }
    }
    @Override
    public void loginToTcpServer(String langCountry,String regionCode) {
        BackgroundExecutor.execute(()-> loginToTcpServer_(langCountry,regionCode), BackgroundExecutor.ThreadType.NETWORK);
    }
    /**
     * Only delegates. doGetServerUrl_ calls the private doLoginToTcpServer directly, since it
     * already runs on a network thread.
     */
    void loginToTcpServer_(String langCountry,String regionCode) {
        doLoginToTcpServer(langCountry,regionCode);
    }
    private void doLoginToTcpServer(String langCountry,String regionCode) {
        // The user key pair must be set on imService before the login call that uses it.
        imService.setUserKey(config.getPublicKey(), config.getPrivateKey());
        Utils.debugFormat("[cgtest] doLoginToTcpServer uid: %s tcpserver: %s, country: %s regionCode: %s", config.getUid(), config.getTcpServer(),langCountry,regionCode);
        boolean result = imService.loginToMessageServer(config.getUid(), config.getSessionId(), config.getTcpServer(),langCountry,regionCode);
        Utils.debug("login direct result : " + result);
        // Only failure is reported from here, to the SDK client with false and code 1106. A
        // successful login sends no notification from this method.
        if(!result){
            CGSDKClientImpl.getInternalInstance().notifyTcpLogin(false, 1106);
        }
    }
    @Override
    public void getDeviceTraversing(String deviceId) {
        BackgroundExecutor.execute(()-> getDeviceTraversing_(deviceId), BackgroundExecutor.ThreadType.NETWORK);
    }
    void getDeviceTraversing_(String deviceId) {
        DeviceTraversingResult result = netHandler.getDeviceTraversing(deviceId);
        // The result is passed to the view as returned, so the view receives null when the handler
        // returns null.
        view.getDeviceTraversingResp(result);
    }
    @Override
    public void getSettingConfig(int requestType) {
        BackgroundExecutor.execute(()-> getSettingConfig_(requestType), BackgroundExecutor.ThreadType.NETWORK);
    }
    void getSettingConfig_(int requestType) {
        // With no network, the view gets null type and extras, the same as a failed parse, so
        // showPermissionSetting must accept nulls.
        if (!network.isNetworkAvailable()) {
            view.showPermissionSetting(requestType, null, null);
            return;
        }
        String rlt;
        // Brand and model are lowercased with Locale.US so the request text does not change with
        // the device locale's casing rules.
        rlt = netHandler.getSettingConfig(Build.BRAND.toLowerCase(Locale.US),
                Build.MODEL.toLowerCase(Locale.US),
                Utils.getSubVersion());
        try {
            Utils.debug("PermissionSetting " + rlt);
            // Expects an object with a string "type" and an "extras" object. For example,
            // {"type":"x","extras":{"k":"v"}} gives type x and extras {k=v}. A missing key or
            // unparsable text throws and ends in the catch below.
            JSONObject jsonObject = new JSONObject(rlt);
            String type = jsonObject.getString("type");
            Map<String, String> extras = new HashMap<>();
            JSONObject extrasJsonObject = jsonObject.getJSONObject("extras");
            // names() returns null for an empty extras object, and in that case extras stays an
            // empty map.
            JSONArray extrasJsonArray = extrasJsonObject.names();
            if (extrasJsonArray != null) {
                for (int i = 0; i < extrasJsonArray.length(); i++) {
                    String key = extrasJsonArray.getString(i);
                    extras.put(key, extrasJsonObject.getString(key));
                }
            }
            view.showPermissionSetting(requestType, type, extras);
        } catch (Exception e) {
            e.printStackTrace();
            view.showPermissionSetting(requestType, null, null);
        }

    }
    @Override
    public void checkConfigUpdate() {
        BackgroundExecutor.execute(()-> checkConfigUpdate_(), BackgroundExecutor.ThreadType.NETWORK);
    }
    void checkConfigUpdate_() {
        try {
            // The host name is resolved, and the returned address string is used as the config
            // version. When it differs from the stored version, a forced readConfig runs.
            String domain = "android_config_update.config-service.example";// 解析域名
            String newConfigVersion = utils.getServerIPByHost(domain);
            Utils.debug("Check config update :" + newConfigVersion);
            // A null lookup result skips the check entirely.
            if (newConfigVersion != null) {
                String oldConfigVersion = config.getUpdateConfigVersion();
                if (!newConfigVersion.equals(oldConfigVersion)) {
                    Utils.debug("Check config update,need update");
                    // The version is saved only when this direct read succeeds. Delayed retries
                    // from readConfig discard their result, so the version stays old and the next
                    // check forces another read.
                    if (readConfig(true)) {
                        config.setUpdateConfigVersion(newConfigVersion);
                    }
                }
            }
        } catch (Exception e) {
            Utils.debugFormat("checkConfigUpdate exception: %s", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void updateLocale(Locale locale) {
        BackgroundExecutor.execute(()-> updateLocale_(locale), BackgroundExecutor.ThreadType.NETWORK);
    }
    void updateLocale_(Locale locale) {
        if (!network.isNetworkAvailable()) {
            view.updateLocaleResp(false);
            return;
        }
        BaseResult baseResult = netHandler.updateLocale(locale);
        // Result code 2000 counts as success, as in readConfig. On success the locale-changed flag
        // is cleared and a secretary update is flagged before the view is told.
        if (baseResult != null && baseResult.getResultCode() == 2000) {
            Utils.debug("updateLocale success");
            config.setLanguageLocaleChanged(false);
            config.setNeedUpdateSecretary(true);
            view.updateLocaleResp(true);
        } else {
            Utils.debug("updateLocale fail");
            view.updateLocaleResp(false);
        }
    }
    private boolean readConfig(boolean isForce) {
        boolean flag = false;
        if (isForce) {
            count = 0;
        }
        MediaLibConfig mediaLibConfig = netHandler.getMediaLibConfig(Build.DEVICE, Build.MODEL, Build.MANUFACTURER);
        if (mediaLibConfig != null && mediaLibConfig.getResultCode() == 2000) {
            // The local CPU capacity overwrites the server's CPU level before serialization. The
            // stored JSON, and the comparison below, therefore include that value.
            mediaLibConfig.getSetting().setCpuLevel(config.getCpuCapacity());
            String config_json = JsonProxy.toJson(mediaLibConfig.getSetting());
            Utils.debug("Check config get config： " + config_json);
            // The local "voip.config.changed" broadcast is sent only when the serialized settings
            // differ from the stored copy. Identical settings still count as success.
            if (!config.getUpdateConfig().equals(config_json)) {
                config.setUpdateConfig(config_json);
                Intent updateVoipConfig = new Intent("voip.config.changed");
                LocalBroadcastManager.getInstance(context_).sendBroadcast(updateVoipConfig);
            }
            flag = true;
        } else {
            Utils.debug("Check config get config but server is error");
            // Trace after a forced read: count goes 0→1, 1→2, 2→3 and 3→4, each step scheduling a
            // retry. At 4 the test fails and retries stop.
            if (count <= 3) {
                count++;
                delayToGetMediaConfig();
            }
        }
        return flag;
    }
    void delayToGetMediaConfig() {
        // Retries after 2000 ms on a NETWORK thread. The boolean result is ignored.
        BackgroundExecutor.execute(()-> readConfig(false), 2000l, BackgroundExecutor.ThreadType.NETWORK);
    }
    @Override
    public void uploadAvatar(String path) {
        // Runs on the caller's thread. With no upload handler the view gets no callback at all. On
        // success only originalURL is passed on and thumbURL is dropped. On failure the view gets
        // null.
        FileUploadHandler fileUploadHandler = CGSDKClientImpl.getInternalInstance().getFileUploadHandler();
        if (fileUploadHandler != null) {
            fileUploadHandler.uploadFile(path, true, new FileUploadHandler.UploadResultListener() {
                @Override
                public void onUploadSuccess(String originalURL, String thumbURL) {
                    view.uploadAvatarResp(originalURL);
                }
                @Override
                public void onUploadFail() {
                    view.uploadAvatarResp(null);
                }
                @Override
                public void onProgress(int progress) {
                    view.uploadAvatarProgress(progress);
                }
            });
        }
    }
}
