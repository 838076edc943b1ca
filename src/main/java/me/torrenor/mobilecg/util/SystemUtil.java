/*
 * Gathers app-wide helpers: wiping the stored user's session state, building a user-agent string
 * from app, device and locale details, and joining contacts' names for display. Each method
 * reaches singletons through MainApp.getInstance(), so the application object must already exist.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.os.Build;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.SlideSceneHandler;
import me.torrenor.mobilecg.handler.SystemStatus;

public class SystemUtil {
    private static String subVersion = "";

    public static void clearLastUserInfo() {
        Utils.debug("[cgtest] clearLastUserInfo");
        // Cancels background tasks registered under "getOfflineMessages" before any stored state
        // is cleared.
        BackgroundExecutor.cancelAll("getOfflineMessages", true);

        Context context = MainApp.getInstance();
        ConfigHandler configHandler = ConfigHandler.getInstance_(context);

        configHandler.clearSession();
        configHandler.clearUserInfo();
        configHandler.clearLastMessage();
        configHandler.clearRegisterInfo();
        configHandler.clearSystemSP();
        configHandler.clearServerSp();
        configHandler.setTokenUploaded(false);
        configHandler.clearUserSetting();
        configHandler.clearChatRoom();
        SystemStatus.getInstance_().setTcpConnected(false);

        // In-memory caches are emptied after the config stores; the unsent-message call evicts
        // only its memory cache, not the database.
        ContactCacheManager.getInstance_(context).removeAll();
        GroupCacheManager.getInstance_(context).removeAll();
        UnsentMessageCacheManager.getInstance_(context).clearCache();
        SlideSceneHandler.getInstance_(context).clearAllImages();
    }

    public static String getCustomUA() {
        String cgVer = "CG" + Utils.getVersionName(MainApp.getInstance());
        String osVer = Build.VERSION.RELEASE;
        String man = Build.MANUFACTURER;
        String model = Build.MODEL;
        String lang = LanguageUtils.getInstance_(MainApp.getInstance()).getCurrentLanguage()
                + "-" +
                LanguageUtils.getInstance_(MainApp.getInstance()).getCurrentCountry();
        float timezone = TimeUtils.getInstance_(MainApp.getInstance()).getTimeZoneFloat();
        String channel = MainApp.getInstance().getString(R.string.app_channel);
        // subVersion is looked up once and kept in the static field, and is fetched again only
        // while Utils.isNull still reports it empty.
        if (Utils.isNull(subVersion)) {
            subVersion = Utils.getSubVersion();
        }

        // Nine fields joined by '_' in fixed order: "CG" plus version name, "Android", OS release,
        // manufacturer, model, sub-version, language-country, time-zone offset as a float such as
        // 8.0, and channel. A '_' inside a field is not escaped.
        StringBuilder sb = new StringBuilder();
        sb.append(cgVer).append("_")
                .append("Android").append("_")
                .append(osVer).append("_")
                .append(man).append("_")
                .append(model).append("_")
                .append(subVersion).append("_")
                .append(lang).append("_")
                .append(timezone).append("_")
                .append(channel);

        Utils.debug("getCustomUA : " + sb.toString());
        return sb.toString();
    }

    /**
     * Puts the localized "you" string first whenever currentDuduUid is among contacts, wherever it
     * sits, followed by the other show names joined by ", ". With three contacts and the current
     * user second, the result is the you-string, ", ", then the other two names. A null array
     * gives ""; currentDuduUid must not be null.
     */
    public static String getContactsName(Context context, String currentDuduUid,
                                         DuduContact[] contacts) {
        String nameStr = "";
        if (contacts == null)
            return nameStr;

        StringBuffer sb = new StringBuffer();
        for (DuduContact contact : contacts) {
            if (currentDuduUid.equals(contact.getDuduUid())) {
                nameStr = context.getString(R.string.solrofen_group_showname_you);
                if (1 != contacts.length) {
                    nameStr += ", ";
                }
            } else {
                if (sb.toString().length() > 0) {
                    sb.append(", ");
                }

                sb.append(contact.getShowName());
            }
        }

        nameStr += sb.toString();
        return nameStr;
    }
}
