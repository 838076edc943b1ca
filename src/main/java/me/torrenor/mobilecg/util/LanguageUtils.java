/*
 * Applies the app's display locale to the application context's resources, using either the
 * language picked in the config or the system default. initContextLocale makes that choice. When
 * following the system, it also records a change of system language in the config.
 * getCurrentLanguage and getCurrentCountry report the same choice. The shared instance is created
 * only through newInstance_, which runs init so config is set before any method uses it.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.util.interfaces.ILanguageUtils;

public class LanguageUtils implements ILanguageUtils {

    private static LanguageUtils instance_ = null;
    IConfig config;
    Context context;

    private LanguageUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LanguageUtils getInstance_(Context context) {
        if (instance_ == null) {
            return newInstance_(context);
        }
        return instance_;
    }

    public static synchronized LanguageUtils newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new LanguageUtils(context.getApplicationContext());
            instance_.init();
        }
        return instance_;
    }

    void init(){
        config = ConfigHandler.getInstance_(context);
    }

    @Override
    public void setContextLocale(Locale selectedLocale) {
        Configuration configuration = context.getResources().getConfiguration();
        // Resources are updated only when the locale actually differs from the current one.
        if(!configuration.locale.equals(selectedLocale)){
            configuration.locale = selectedLocale;
            context.getResources().updateConfiguration(configuration,
                    context.getResources().getDisplayMetrics());
        }
    }


    /**
     * 初始化当前语言
     * @param isChangeLast 为true且跟随系统时，检查系统语言是否与上一次记录的不同，不同则记录新的系统语言
     */
    @Override
    public void initContextLocale(boolean isChangeLast) {
        String userLanguage = config.getSelectedLanguage();
        String userLanguageCountry = config.getSelectedLanguageCountry();

        Utils.debug("initContextLocale enter : " +userLanguage+", "+userLanguageCountry);
        if (Utils.isNull(userLanguage)) {
            // 没有选语言，跟随系统
            Utils.debug("initContextLocale follow system : " + Locale.getDefault().toString());
            setContextLocale(Locale.getDefault());
            if (isChangeLast) {
                String lastLanguage = config.getLanguageLast();
                String lastLanguageCountry = config.getLastLanguageCountry();
                //系统语言变了
                if (!lastLanguage.equals(Locale.getDefault().getLanguage())) {
                    Utils.debug("initContextLocale follow system changed from : " + lastLanguage + ", " + lastLanguageCountry);
                    config.setLanguageLocaleChanged(true);
                    config.setLanguageLast(Locale.getDefault().getLanguage());
                    config.setLastLanguageCountry(Locale.getDefault().getCountry());
                    config.setNeedUpdateSecretary(true);
                }
            }

        } else {
            // A stored language zh with country CN becomes the locale zh_CN.
            setContextLocale(new Locale(userLanguage, userLanguageCountry));
        }
    }

    @Override
    public String getCurrentLanguage() {
        String s;
        if (Utils.isNotNull(config.getSelectedLanguage())) {
            s = config.getSelectedLanguage();
        } else {
            s = Locale.getDefault().getLanguage();
        }
        // Only the language is lower-cased; getCurrentCountry returns the country exactly as
        // stored or as the system gives it.
        return s.toLowerCase();
    }

    @Override
    public String getCurrentCountry() {
        String s;
        // The branch tests the selected language, not the country, so a chosen language still
        // returns the stored country even when the system country differs.
        if (Utils.isNotNull(config.getSelectedLanguage())) {
            s = config.getSelectedLanguageCountry();
        } else {
            s = Locale.getDefault().getCountry();
        }
        return s;
    }

}
