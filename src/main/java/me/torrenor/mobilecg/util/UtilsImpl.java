/*
 * Instance-based IUtils implementation that combines config, resource and language helpers with
 * static Utils calls. The constructor runs init, which fetches the helpers that getLanguage,
 * getVideoPreviewHeight and getTimeText depend on. getTimeText labels a timestamp as clock time
 * today, a "yesterday" string, month-day within the current year, or a full date otherwise. The
 * date formatters are per-instance and unsynchronized.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.ResouceUtil;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IResource;
import me.torrenor.mobilecg.util.interfaces.ILanguageUtils;
import me.torrenor.mobilecg.util.interfaces.IUtils;

public class UtilsImpl implements IUtils {
    IConfig config;
    ILanguageUtils languageUtils;

    public IResource resource;

    /**
     * The patterns use the default locale and time zone in effect when the instance is created.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sameYearDateFormat = new SimpleDateFormat("M-dd");

    Context context;

    private UtilsImpl(Context context) {
        this.context = context;
        init();
    }

    /**
     * Returns a new instance on every call.
     */
    public static UtilsImpl getInstance_(Context context) {
        return new UtilsImpl(context);
    }

    void init() {
        config = ConfigHandler.getInstance_(context);
        resource = ResouceUtil.getInstance_(context);
        languageUtils = LanguageUtils.getInstance_(context);
    }

    @Override
    public String getLanguage() {
        // E.g. language "zh" and country "CN" give "zh_CN".
        return languageUtils.getCurrentLanguage() + "_" + languageUtils.getCurrentCountry();
    }


    @Override
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    @Override
    public boolean isAppBackground() {
        return !Utils.isAppForground(context);
    }

    @Override
    public String getServerIPByHost(String host) {
        String ip = null;
        try {
            InetAddress address = InetAddress.getByName(host);
            // Wildcard, loopback, private and link-local results give null, and so do IPv6
            // results, so only public IPv4 addresses are returned; a failed lookup is logged and
            // also gives null.
            if (address.isAnyLocalAddress() || address.isLoopbackAddress() ||
                    address.isSiteLocalAddress() || address.isLinkLocalAddress()) {
                return null;
            }

            Utils.debugFormat("Get server ip %s %s", host, address.getHostAddress());
            if (address instanceof Inet4Address) {
                ip = address.getHostAddress();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ip;
    }

    @Override
    public boolean isHuaweiPhone() {
        return ("HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER));
    }

    @Override
    public boolean isXiaomiPhone() {
        return ("Xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER));
    }

    @Override
    public int getVideoPreviewHeight() {
        int screenWidth = config.getScreenWidth();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.one_dp);
        // Six tiles with seven one-dp gaps across the screen, height at 4:3 of the width. Example:
        // width 1080, one_dp 3 → (1080−21)/6 = 176 → height 234.
        int videoWidth = (screenWidth - padding * 7) / 6;
        return videoWidth * 4 / 3;
    }

    @Override
    public String getTimeText(long sendTime) {
        Calendar now = Calendar.getInstance();
        Calendar send = Calendar.getInstance();
        send.setTimeInMillis(sendTime);
        String text;

        if (isSameDay(now, send)) {
            text = timeFormat.format(send.getTime());
        } else {
            // now is moved back one day to test for yesterday, then forward again so the year test
            // uses today's year. On Jan 1 a time on Dec 31 shows "yesterday", while Dec 30 gets
            // the full date.
            now.add(Calendar.DAY_OF_MONTH, -1);
            if (isSameDay(now, send)) {
                text = resource.getString(R.string.time_yesterday);
            } else {
                now.add(Calendar.DAY_OF_MONTH, 1);
                if (now.get(Calendar.YEAR) == send.get(Calendar.YEAR)) {
                    text = sameYearDateFormat.format(send.getTime());
                } else {
                    text = dateFormat.format(send.getTime());
                }
            }
        }

        return text;
    }

    /**
     * Calendar fields are compared rather than a 24-hour span, so 23:59 and 00:01 fall on
     * different days.
     */
    private boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
                first.get(Calendar.MONTH) == second.get(Calendar.MONTH) &&
                first.get(Calendar.DAY_OF_MONTH) == second.get(Calendar.DAY_OF_MONTH);
    }
}
