/*
 * Maps provider keys to push service instances and builds them lazily on first use. Keys "7", "1"
 * and "6" map to the Xiaomi, Google and Huawei services. getPushService returns null for any other
 * key, because HashMap.get finds nothing.
 */
package me.torrenor.mobilecg.handler.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobilecg.handler.interfaces.IPushService;
import me.torrenor.mobilecg.util.Utils;

public class PushServiceFactory {

    static Map<String, IPushService> services = null;

    public static IPushService getPushService(String provider, Context context) {
        Utils.debug("Push get pushservice " + provider);
        initServices(context);
        return services.get(provider);
    }

    /**
     * Synchronized and guarded by the null check, so the map is filled only once. Each service
     * keeps the context from the first call, and later contexts are ignored.
     */
    private static synchronized void initServices(Context context) {
        if (services == null) {
            services = new HashMap<>();

            services.put("7", XiaomiPushService.getInstance_(context));
            services.put("1", GooglePushService.getInstance_(context));
            services.put("6", HuaweiPushService.getInstance_(context));
        }
    }
}
