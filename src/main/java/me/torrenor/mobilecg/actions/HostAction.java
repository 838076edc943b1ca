/*
 * Resolves which server base URL the app talks to and caches the resolved IPs of the main and back
 * hosts into config. A single process-wide instance is created lazily by getInstance_ and
 * newInstance_. Its init_ loads config, builds the initial URLs from stored addresses and starts
 * an IP lookup on a background CALCULATION thread. The lookup writes any IPs it finds to config,
 * broadcasts a local intent when the main host cannot be resolved, and rebuilds the cached URLs.
 * switchHost flips between main and back for getHostUrl, which builds its URL from host names
 * rather than cached IPs.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import me.torrenor.mobilecg.actions.interfaces.IHost;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.UtilsImpl;
import me.torrenor.mobilecg.util.interfaces.IUtils;

public class HostAction implements IHost {

    /**
     * Volatile so that the unsynchronised read in getInstance_ sees the instance only after init_
     * has completed.
     */
    private static volatile HostAction instance_;

    Context context;

    IUtils utils;

    public IConfig config;

    private String mainServerUrl;

    private String backServerUrl;

    /**
     * true: use the main server, false: use the back server
     */
    private boolean currentUseMainServer = true;

    private boolean isCaching = false;

    private Object cachingLock = new Object();

    private boolean cacheIpSuccess = true;

    private Context context_;

    private HostAction(Context context) {
        context_ = context.getApplicationContext();
    }

    public static synchronized HostAction newInstance_(Context context) {
        if (instance_ == null) {
            HostAction created = new HostAction(context.getApplicationContext());
            created.init_();
            // Published only after init_ finishes, so other threads never get a half-initialised
            // instance.
            instance_ = created;
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        utils = UtilsImpl.getInstance_(context_);
        afterInject();
    }

    public static HostAction getInstance_(Context context) {
        // The fast path reads without locking; on a miss, the synchronized newInstance_ re-checks
        // under the class lock, so only one instance is ever created.
        return instance_ == null ? newInstance_(context) : instance_;
    }

    public void afterInject() {
        init();
        // config is assigned by init() first; an empty stored address falls back to the host name
        // inside getServerUrl.
        mainServerUrl = getServerUrl(config.getMainServer(), Constant.getServerUrlName());
        backServerUrl = getServerUrl(config.getBackServer(), Constant.getServerUrlNameBack());
        Utils.debugFormat("HostAction is using main:%s back:%s", mainServerUrl, backServerUrl);
        cacheHostIP();
    }

    private void init() {
        config = ConfigHandler.getInstance_(context);
    }

    @Override
    public void switchHost() {
        currentUseMainServer = !currentUseMainServer;
        Utils.debugFormat("HostAction Switch server to " + (currentUseMainServer ? "main" : "back"));
    }

    @Override
    public void cacheHostIP() {
        BackgroundExecutor.execute(() -> cacheHostIP_(), BackgroundExecutor.ThreadType.CALCULATION);
    }

    void cacheHostIP_() {
        // The lock guards only the flag test-and-set, so overlapping calls return immediately
        // instead of running parallel lookups.
        synchronized (cachingLock) {
            if (isCaching) {
                Utils.debug("HostAction is caching, return");
                return;
            }
            isCaching = true;
        }

        Utils.debug("HostAction cache host ip");
        String mainServerIP = utils.getServerIPByHost(Constant.getServerUrlName());
        String backServerIP = utils.getServerIPByHost(Constant.getServerUrlNameBack());
        if (!TextUtils.isEmpty(mainServerIP)) {
            config.setMainServer(mainServerIP);
            cacheIpSuccess = true;
        }
        if (!TextUtils.isEmpty(backServerIP)) {
            config.setBackServer(backServerIP);
            cacheIpSuccess = true;
        }
        // The earlier assignments are overwritten here, so the final flag depends only on the main
        // host lookup, and a resolved back IP alone leaves it false.
        cacheIpSuccess = !TextUtils.isEmpty(mainServerIP);
        if (!cacheIpSuccess) {
            // Notifies local receivers with this action whenever the main host could not be
            // resolved.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.torrenor.open_network_is_local"));
        }
        Utils.debugFormat("HostAction caching main:%s back:%s", mainServerIP, backServerIP);
        // Rebuilt from the fresh lookup, so an empty result makes the URL use the host name
        // instead of an IP.
        mainServerUrl = getServerUrl(mainServerIP, Constant.getServerUrlName());
        backServerUrl = getServerUrl(backServerIP, Constant.getServerUrlNameBack());
        isCaching = false;
    }

    private String getServerUrl(String addr, String host) {
        return TextUtils.isEmpty(addr) ? getSchema(host) + host : getSchema(addr) + addr;
    }

    private String getSchema(String addr) {
        // Any address that already starts with "http" is used unchanged, so no second scheme is
        // added.
        return addr.startsWith("http") ? "" :
                        (config.isUseHttps() ? Constant.getPrefixDefault() : "http://");
    }

    @Override
    public void changeToHttp() {

    }

    @Override
    public String getHostUrl() {
        String serverUrl = null;
        if (currentUseMainServer) {
            // Passing null forces getServerUrl to use the host name, so the cached IP-based URLs
            // are not used here.
            serverUrl = getServerUrl(null, Constant.getServerUrlName());
        } else {
            serverUrl = getServerUrl(null, Constant.getServerUrlNameBack());
        }
        Utils.debugFormat("HostAction Use back server:%s", serverUrl);
        return serverUrl;
    }

    @Override
    public String getUploadUrl(boolean isMain) {
        return isMain ? getServerUrl(null, Constant.getServerUrlUpload()) :
                getServerUrl(null, Constant.getServerUrlUploadBack());
    }

    public IUtils getUtils() {
        return utils;
    }

    public HostAction setUtils(IUtils utils) {
        this.utils = utils;
        return this;
    }

    @Override
    public boolean cacheIpSuccess() {
        // Reports the flag from the most recent lookup, which stays at its initial true until a
        // lookup finishes.
        return cacheIpSuccess;
    }
}
