/*
 * Acts as the single entry point for app settings. One lazily created instance builds a fixed set
 * of holder objects, each grouping related values. Every interface method forwards to one holder's
 * accessor, calling put() to write and get() to read, and values pass through unchanged. There are
 * two exceptions: the phone code is derived from the SDK client's region, and the push token is
 * picked using the stored provider code. The clear methods reset a whole holder at once, and the
 * auto-orientation flag is the only setting kept in a plain field of this object.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;

import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.Region;
import me.torrenor.mobilecg.sp.ChatRoomSP;
import me.torrenor.mobilecg.sp.FaceBeautySP_;
import me.torrenor.mobilecg.sp.LangSP_;
import me.torrenor.mobilecg.sp.LastMessageSP_;
import me.torrenor.mobilecg.sp.LastSessionSP_;
import me.torrenor.mobilecg.sp.NotifyOnGoingSP_;
import me.torrenor.mobilecg.sp.PhoneSP_;
import me.torrenor.mobilecg.sp.PushSP_;
import me.torrenor.mobilecg.sp.RegisterInfoSP_;
import me.torrenor.mobilecg.sp.ScreenSP_;
import me.torrenor.mobilecg.sp.ServerCacheDNSSP_;
import me.torrenor.mobilecg.sp.ServerSP_;
import me.torrenor.mobilecg.sp.SessionSP_;
import me.torrenor.mobilecg.sp.StatusSP_;
import me.torrenor.mobilecg.sp.SystemCallingSP_;
import me.torrenor.mobilecg.sp.SystemSP_;
import me.torrenor.mobilecg.sp.UNZipStatusSP_;
import me.torrenor.mobilecg.sp.UniversalSP_;
import me.torrenor.mobilecg.sp.UpdateSP_;
import me.torrenor.mobilecg.sp.UserInfoSP_;
import me.torrenor.mobilecg.sp.UserSettingSP_;
import me.torrenor.mobilecg.sp.VersionSP_;

public class ConfigHandler implements IConfig {

    /**
     * The shared instance. It is created by the first getInstance_ call and handed back unchanged
     * on every later call.
     */
    private static ConfigHandler instance;

    /**
     * Holders are package-private and are assigned once by init_. All of them receive the same
     * application context. Each interface method below reaches at most one holder; getPhoneCode
     * and the auto-orientation pair use none.
     */
    ServerCacheDNSSP_ serverDnsSp;
    UserInfoSP_ userInfoSp;
    SystemSP_ systemSp;
    LastMessageSP_ lastMessageSp;
    SessionSP_ sessionSp;
    ScreenSP_ screenSp;
    PhoneSP_ phoneSp;
    PushSP_ pushSp;
    FaceBeautySP_ faceBeautySP;
    LangSP_ langSP;
    LastSessionSP_ lastSessionSP;
    NotifyOnGoingSP_ notifyOnGoingSP;
    RegisterInfoSP_ registerInfoSP;
    ServerSP_ serverSP;
    StatusSP_ statusSP;
    SystemCallingSP_ systemCallingSP;
    UniversalSP_ universalSP;
    UNZipStatusSP_ unZipStatusSP;
    UpdateSP_ updateSP;
    UserSettingSP_ userSettingSP;
    VersionSP_ versionSP;
    /**
     * Built in init_ the same way as the others, even though its type name has no trailing
     * underscore.
     */
    ChatRoomSP chatRoomSP;

    /**
     * Holds the application context rather than the caller's context, so the long-lived singleton
     * never keeps a shorter-lived context such as an activity reachable.
     */
    private Context context_;


    private ConfigHandler(Context context) {
        // Must run before init_, because init_ passes context_ to every holder constructor.
        // Reversing the two lines would hand each holder a null context.
        context_ = context.getApplicationContext();
        init_();
    }

    /**
     * Only the first caller's context is used. Later calls ignore their argument and return the
     * existing instance, so the holders are never rebuilt.
     */
    public static ConfigHandler getInstance_(Context context) {
        if (instance == null) {
            instance = new ConfigHandler(context);
        }
        return instance;
    }

    /**
     * Creates every holder up front in the constructor. No getter or setter checks for a null
     * holder; they rely on this having run.
     */
    private void init_() {
        serverDnsSp = new ServerCacheDNSSP_(context_);
        userInfoSp = new UserInfoSP_(context_);
        systemSp = new SystemSP_(context_);
        lastMessageSp = new LastMessageSP_(context_);
        sessionSp = new SessionSP_(context_);
        screenSp = new ScreenSP_(context_);
        phoneSp = new PhoneSP_(context_);
        pushSp = new PushSP_(context_);
        faceBeautySP = new FaceBeautySP_(context_);
        langSP = new LangSP_(context_);
        lastSessionSP = new LastSessionSP_(context_);
        notifyOnGoingSP = new NotifyOnGoingSP_(context_);
        registerInfoSP = new RegisterInfoSP_(context_);
        serverSP = new ServerSP_(context_);
        statusSP = new StatusSP_(context_);
        systemCallingSP = new SystemCallingSP_(context_);
        universalSP = new UniversalSP_(context_);
        unZipStatusSP = new UNZipStatusSP_(context_);
        updateSP = new UpdateSP_(context_);
        userSettingSP = new UserSettingSP_(context_);
        versionSP = new VersionSP_(context_);
        chatRoomSP = new ChatRoomSP(context_);
    }

    /**
     * Main and backup addresses are written through separate accessors on the same holder, so
     * updating one never overwrites the other.
     */
    @Override
    public void setMainServer(String ip) {
        serverDnsSp.main().put(ip);
    }

    @Override
    public String getMainServer() {
        return serverDnsSp.main().get();
    }

    @Override
    public void setBackServer(String ip) {
        serverDnsSp.backup().put(ip);
    }

    @Override
    public String getBackServer() {
        return serverDnsSp.backup().get();
    }

    @Override
    public String getNickname() {
        // The user-profile getters and setters from here down simply pair get() and put() on the
        // userInfoSp accessor of the same name. Nothing is trimmed or validated.
        return userInfoSp.nickname().get();
    }

    @Override
    public void setNickname(String nickname) {
        userInfoSp.nickname().put(nickname);
    }

    @Override
    public String getUid() {
        return userInfoSp.uid().get();
    }

    @Override
    public void setUid(String uid) {
        userInfoSp.uid().put(uid);
    }

    /**
     * The third id and the uid are separate entries, so setting one leaves the other unchanged.
     */
    @Override
    public void setThirdId(String thirdId) {
        userInfoSp.thirdId().put(thirdId);
    }

    @Override
    public String getThirdId() {
        return userInfoSp.thirdId().get();
    }

    @Override
    public String getAvatarUrl() {
        return userInfoSp.avatarUrl().get();
    }

    @Override
    public void setAvatarUrl(String url) {
        userInfoSp.avatarUrl().put(url);
    }

    @Override
    public String getMobile() {
        return userInfoSp.mobile().get();
    }

    @Override
    public void setMobile(String mobile) {
        userInfoSp.mobile().put(mobile);
    }

    /**
     * The register mobile and the plain mobile are separate entries on userInfoSp. Neither is
     * copied into the other here.
     */
    @Override
    public String getRegisterMobile() {
        return userInfoSp.registerMobile().get();
    }

    @Override
    public void setRegisterMobile(String mobile) {
        userInfoSp.registerMobile().put(mobile);
    }

    @Override
    public String getSignature() {
        return userInfoSp.signature().get();
    }

    @Override
    public void setSignature(String signature) {
        userInfoSp.signature().put(signature);
    }

    /**
     * Derives the code from the SDK client's current region on each call instead of reading a
     * stored value. Example: region USA returns "0001", and region CHINA returns "0086".
     */
    @Override
    public String getPhoneCode() {
        String code;
        Region region = CGSDKClientImpl.getInstance().getRegion();
        // Precondition: getRegion must not return null, because a Java switch on a null enum
        // throws NullPointerException before any case is checked.
        switch (region) {
            case CHINA:
                code = "0086";
                break;
            case USA:
                code = "0001";
                break;
            // Any region other than the two listed falls back to the same "0086" code as CHINA.
            default:
                code = "0086";
                break;
        }
        return code;
    }

    /**
     * Public and private keys are stored as plain strings through put(). No encoding or checking
     * happens in this class.
     */
    @Override
    public String getPublicKey() {
        return userInfoSp.publicKey().get();
    }

    @Override
    public void setPublicKey(String key) {
        userInfoSp.publicKey().put(key);
    }

    @Override
    public String getPrivateKey() {
        return userInfoSp.privateKey().get();
    }

    @Override
    public void setPrivateKey(String key) {
        userInfoSp.privateKey().put(key);
    }

    @Override
    public void setTorreNorId(String id) {
        userInfoSp.torrenorID().put(id);
    }

    @Override
    public String getTorreNorId() {
        return userInfoSp.torrenorID().get();
    }

    /**
     * This flag is independent of the id. setTorreNorId does not set it, so callers must call
     * setTorreNorIdChanged themselves.
     */
    @Override
    public boolean isTorreNorIdChanged() {
        return userInfoSp.torrenorIDChanged().get();
    }

    @Override
    public void setTorreNorIdChanged(boolean changed) {
        userInfoSp.torrenorIDChanged().put(changed);
    }

    /**
     * As with the id flag, setAvatarUrl does not touch this value. The caller decides when to mark
     * the avatar as changed.
     */
    @Override
    public boolean isAvatarChanged() {
        return userInfoSp.isAvatarChanged().get();
    }

    @Override
    public void setAvatarChanged(boolean changed) {
        userInfoSp.isAvatarChanged().put(changed);
    }

    @Override
    public boolean isServerContactLoaded() {
        return systemSp.serverContactLoaded().get();
    }

    @Override
    public void setServerContactLoaded(boolean b) {
        systemSp.serverContactLoaded().put(b);
    }

    @Override
    public void setUseHttps(boolean use) {
        systemSp.useHttps().put(use);
    }

    @Override
    public boolean isUseHttps() {
        return systemSp.useHttps().get();
    }

    @Override
    public void setNeedUpdateSecretary(boolean update) {
        systemSp.needUpdateSecretary().put(update);
    }

    @Override
    public boolean isNeedUpdateSecretary() {
        return systemSp.needUpdateSecretary().get();
    }

    /**
     * Tab indexes are stored exactly as given, with no range check. Reading one back returns
     * whatever int was last written.
     */
    @Override
    public void setLastRecordTab(int tab) {
        systemSp.lastRecordTab().put(tab);
    }

    @Override
    public int getLastRecordTab() {
        return systemSp.lastRecordTab().get();
    }

    @Override
    public void setLastShareRecordTab(int tab) {
        systemSp.lastShareRecordTab().put(tab);
    }

    @Override
    public int getLastShareRecordTab() {
        return systemSp.lastShareRecordTab().get();
    }

    @Override
    public String getLastFaceAvatarPath() {
        return systemSp.lastFaceAvatarPath().get();
    }

    /**
     * The time is passed through unchanged as a long, so its unit and epoch are whatever the
     * caller used when writing it.
     */
    @Override
    public void setLastCacheClearTime(long time) {
        systemSp.lastCacheClearTime().put(time);
    }

    @Override
    public long getLastCacheClearTime() {
        return systemSp.lastCacheClearTime().get();
    }

    @Override
    public void setRecordingBurn(boolean burn) {
        systemSp.isRecordingBurn().put(burn);
    }

    @Override
    public boolean isRecordingBurn() {
        return systemSp.isRecordingBurn().get();
    }

    @Override
    public int getSex() {
        return userInfoSp.sex().get();
    }

    @Override
    public void setSex(int sex) {
        userInfoSp.sex().put(sex);
    }

    @Override
    public long getLastMessageId() {
        return lastMessageSp.id().get();
    }

    @Override
    public void setLastMessageId(long id) {
        lastMessageSp.id().put(id);
    }

    @Override
    public String getSessionId() {
        return sessionSp.session().get();
    }

    @Override
    public void setSessionId(String sessionId) {
        sessionSp.session().put(sessionId);
    }

    /**
     * Width, height and status-bar height are three separate entries. Each setter updates only its
     * own value.
     */
    @Override
    public int getScreenWidth() {
        return screenSp.width().get();
    }

    @Override
    public int getScreenHeight() {
        return screenSp.height().get();
    }

    @Override
    public void setScreenWidth(int width) {
        screenSp.width().put(width);
    }

    @Override
    public void setScreenHeight(int height) {
        screenSp.height().put(height);
    }

    @Override
    public void setStatusBarHeight(int height) {
        screenSp.statusBarHeight().put(height);
    }

    @Override
    public int getStatusBarHeight() {
        return screenSp.statusBarHeight().get();
    }

    /**
     * CPU capacity and the phone flags are stored as given. getPhoneLastUpdate returns the last
     * long passed to setPhoneLastUpdate.
     */
    @Override
    public void setCpuCapacity(int value) {
        phoneSp.cpuCapacity().put(value);
    }

    @Override
    public int getCpuCapacity() {
        return phoneSp.cpuCapacity().get();
    }

    @Override
    public void setPhoneLocal(boolean local) {
        phoneSp.local().put(local);
    }

    @Override
    public boolean isPhoneLocal() {
        return phoneSp.local().get();
    }

    @Override
    public void setPhoneLastUpdate(long time) {
        phoneSp.lastUpdate().put(time);
    }

    @Override
    public long getPhoneLastUpdate() {
        return phoneSp.lastUpdate().get();
    }

    /**
     * Each push vendor's token has its own entry, so switching the provider code keeps the other
     * vendors' tokens intact.
     */
    @Override
    public void setPushHuaweiToken(String value) {
        pushSp.huawei().put(value);
    }

    @Override
    public String getPushHuaweiToken() {
        return pushSp.huawei().get();
    }

    @Override
    public void setPushXiaomiToken(String value) {
        pushSp.xiaomi().put(value);
    }

    @Override
    public String getPushXiaomiToken() {
        return pushSp.xiaomi().get();
    }

    @Override
    public void setPushGoogleToken(String value) {
        pushSp.google().put(value);
    }

    @Override
    public String getPushGoogleToken() {
        return pushSp.google().get();
    }

    /**
     * Selects which stored vendor token to return by reading the provider code first. The three
     * vendor getters above return their tokens regardless of the provider.
     */
    @Override
    public String getPushToken() {
        String provider = pushSp.provider().get();
        // provider codes: "7" Xiaomi, "6" Huawei, "1" Google
        if ("7".equals(provider)) {
            return pushSp.xiaomi().get();
        } else if ("6".equals(provider)) {
            return pushSp.huawei().get();
        } else if ("1".equals(provider)) {
            return pushSp.google().get();
        }
        // Reached for any code not listed, including a padded form such as "07" or a null
        // provider.
        return null;
    }

    /**
     * getPushToken only recognises the exact strings "7", "6" and "1", so any other value stored
     * here makes it return null.
     */
    @Override
    public void setPushProvider(String value) {
        pushSp.provider().put(value);
    }

    @Override
    public String getPushProvider() {
        return pushSp.provider().get();
    }

    /**
     * The uploaded flag is separate from the token values. Writing a new token does not reset it
     * here.
     */
    @Override
    public void setTokenUploaded(boolean b) {
        pushSp.hasUploadToken().put(b);
    }

    @Override
    public boolean getTokenUploaded() {
        return pushSp.hasUploadToken().get();
    }

    @Override
    public void setFaceBeautyEnable(boolean enable) {
        faceBeautySP.enable().put(enable);
    }

    @Override
    public boolean isFaceBeautyEnable() {
        return faceBeautySP.enable().get();
    }

    @Override
    public void setFaceBeautyDefault(boolean isDefault) {
        faceBeautySP.isDefault().put(isDefault);
    }

    @Override
    public boolean isFaceBeautyDefault() {
        return faceBeautySP.isDefault().get();
    }

    /**
     * Light, color and epo levels are stored as given, with no clamping to any range.
     */
    @Override
    public void setFaceBeautyLightLevel(int level) {
        faceBeautySP.lightLevel().put(level);
    }

    @Override
    public int getFaceBeautyLightLevel() {
        return faceBeautySP.lightLevel().get();
    }

    @Override
    public void setFaceBeautyColorLevel(int level) {
        faceBeautySP.colorLevel().put(level);
    }

    @Override
    public int getFaceBeautyColorLevel() {
        return faceBeautySP.colorLevel().get();
    }

    @Override
    public void setFaceBeautyEpoLevel(int level) {
        faceBeautySP.epoLevel().put(level);
    }

    @Override
    public int getFaceBeautyEpoLevel() {
        return faceBeautySP.epoLevel().get();
    }

    /**
     * The set flag is separate from the enable and default flags. Each setter changes only its own
     * entry.
     */
    @Override
    public void setFaceBeautySetFlag(boolean isSet) {
        faceBeautySP.isSet().put(isSet);
    }

    @Override
    public boolean isFaceBeautySet() {
        return faceBeautySP.isSet().get();
    }

    /**
     * Template index and template value are stored independently, so setting one does not update
     * the other.
     */
    @Override
    public void setFaceBeautyTemplateIndex(int index) {
        faceBeautySP.templateIndex().put(index);
    }

    @Override
    public int getFaceBeautyTemplateIndex() {
        return faceBeautySP.templateIndex().get();
    }

    @Override
    public void setFaceBeautyTemplateValue(String value) {
        faceBeautySP.templateValue().put(value);
    }

    @Override
    public String getFaceBeautyTemplateValue() {
        return faceBeautySP.templateValue().get();
    }

    /**
     * Selected and last language each have their own entry. Nothing here copies the selected value
     * into the last one, so callers must do that.
     */
    @Override
    public void setSelectedLanguage(String language) {
        langSP.selectedLanguage().put(language);
    }

    @Override
    public String getSelectedLanguage() {
        return langSP.selectedLanguage().get();
    }

    @Override
    public void setSelectedLanguageCountry(String country) {
        langSP.selectedLanguageCountry().put(country);
    }

    @Override
    public String getSelectedLanguageCountry() {
        return langSP.selectedLanguageCountry().get();
    }

    /**
     * The locale-changed flag is not set automatically by setSelectedLanguage; callers must write
     * it themselves.
     */
    @Override
    public void setLanguageLocaleChanged(boolean value) {
        langSP.localeChanged().put(value);
    }

    @Override
    public boolean getLanguageLocaleChanged() {
        return langSP.localeChanged().get();
    }

    @Override
    public void setLanguageLast(String value) {
        langSP.lastLanguage().put(value);
    }

    @Override
    public String getLanguageLast() {
        return langSP.lastLanguage().get();
    }

    @Override
    public void setLastLanguageCountry(String value) {
        langSP.lastLanguageCountry().put(value);
    }

    @Override
    public String getLastLanguageCountry() {
        return langSP.lastLanguageCountry().get();
    }

    /**
     * Reads and writes lastSessionSP, which is separate from sessionSp behind getSessionId, so the
     * two session values never overwrite each other.
     */
    @Override
    public void setLastSession(String value) {
        lastSessionSP.session().put(value);
    }

    @Override
    public String getLastSession() {
        return lastSessionSP.session().get();
    }

    @Override
    public void setNotifyOnGoingShowNotify(boolean value) {
        notifyOnGoingSP.showNotify().put(value);
    }

    @Override
    public boolean getNotifyOnGoingShowNotify() {
        return notifyOnGoingSP.showNotify().get();
    }

    /**
     * The register getters and setters below all use registerInfoSP. Its accessors for avatar and
     * temporary avatar are named avartar and tempAvartar.
     */
    @Override
    public void setIsRegister(boolean value) {
        registerInfoSP.isRegister().put(value);
    }

    @Override
    public boolean isRegister() {
        return registerInfoSP.isRegister().get();
    }

    @Override
    public void setRegisterName(String value) {
        registerInfoSP.name().put(value);
    }

    @Override
    public String getRegisterName() {
        return registerInfoSP.name().get();
    }

    @Override
    public void setRegisterAvatar(String value) {
        registerInfoSP.avartar().put(value);
    }

    @Override
    public String getRegisterAvatar() {
        return registerInfoSP.avartar().get();
    }

    @Override
    public void setRegisterTempAvatar(String value) {
        registerInfoSP.tempAvartar().put(value);
    }

    @Override
    public String getRegisterTempAvatar() {
        return registerInfoSP.tempAvartar().get();
    }

    @Override
    public void setRegisterPhone(String value) {
        registerInfoSP.phone().put(value);
    }

    @Override
    public String getRegisterPhone() {
        return registerInfoSP.phone().get();
    }

    @Override
    public void setRegisterCountryCode(String value) {
        registerInfoSP.countryCode().put(value);
    }

    @Override
    public String getRegisterCountryCode() {
        return registerInfoSP.countryCode().get();
    }

    @Override
    public void setRegisterCountry(String value) {
        registerInfoSP.country().put(value);
    }

    @Override
    public String getRegisterCountry() {
        return registerInfoSP.country().get();
    }

    /**
     * The gender is an int stored without validation. It is a separate entry from the userInfoSp
     * sex value behind getSex.
     */
    @Override
    public void setRegisterGender(int value) {
        registerInfoSP.gender().put(value);
    }

    @Override
    public int getRegisterGender() {
        return registerInfoSP.gender().get();
    }

    /**
     * File and TCP server addresses are stored on serverSP, separately from the main and backup
     * entries on serverDnsSp.
     */
    @Override
    public void setFileServer(String serverFile) {
        serverSP.serverFile().put(serverFile);
    }

    @Override
    public String getFileServer() {
        return serverSP.serverFile().get();
    }

    @Override
    public void setTcpServer(String tcp) {
        serverSP.serverTcp().put(tcp);
    }

    @Override
    public String getTcpServer() {
        return serverSP.serverTcp().get();
    }

    /**
     * The update time is stored as given. Nothing here compares it to the current time.
     */
    @Override
    public void setServerUpdateTime(long time) {
        serverSP.updateTime().put(time);
    }

    @Override
    public long getServerUpdateTime() {
        return serverSP.updateTime().get();
    }

    /**
     * Status and last-verify time are separate entries. Setting one does not change the other.
     */
    @Override
    public void setStatus(int status) {
        statusSP.status().put(status);
    }

    @Override
    public int getStatus() {
        return statusSP.status().get();
    }

    @Override
    public void setLastSendVerify(long time) {
        statusSP.lastSendVerify().put(time);
    }

    @Override
    public long getLastSendVerify() {
        return statusSP.lastSendVerify().get();
    }

    /**
     * Uses the holder's isSystemCallling accessor, spelled as it stands.
     */
    @Override
    public void setSystemCalling(boolean isSystemCalling) {
        systemCallingSP.isSystemCallling().put(isSystemCalling);
    }

    @Override
    public boolean isSystemCalling() {
        return systemCallingSP.isSystemCallling().get();
    }

    /**
     * Uses the holder's hasLogoinSuccess accessor, spelled as it stands. The app id on the same
     * holder is a separate entry.
     */
    @Override
    public void setLoginSuccess(boolean success) {
        universalSP.hasLogoinSuccess().put(success);
    }

    @Override
    public boolean isLoginSuccess() {
        return universalSP.hasLogoinSuccess().get();
    }

    /**
     * The emoji version is an int stored as given. No comparison with other versions happens here.
     */
    @Override
    public void setEmojiVersion(int version) {
        unZipStatusSP.emojiVersion().put(version);
    }

    @Override
    public int getEmojiVersion() {
        return unZipStatusSP.emojiVersion().get();
    }

    /**
     * The update config and its version string are stored separately, so writing one leaves the
     * other as it was.
     */
    @Override
    public void setUpdateConfig(String config) {
        updateSP.config().put(config);
    }

    @Override
    public String getUpdateConfig() {
        return updateSP.config().get();
    }

    @Override
    public void setUpdateConfigVersion(String version) {
        updateSP.configVersion().put(version);
    }

    @Override
    public String getUpdateConfigVersion() {
        return updateSP.configVersion().get();
    }

    /**
     * Calls clear() on the holder shared by every register getter and setter above. There is no
     * per-key removal in this class.
     */
    @Override
    public void clearRegisterInfo() {
        registerInfoSP.clear();
    }

    /**
     * Calls clear() on the holder behind getLastMessageId and setLastMessageId.
     */
    @Override
    public void clearLastMessage() {
        lastMessageSp.clear();
    }

    /**
     * Calls clear() on systemSp, which backs every system flag, tab, path and cache-time accessor
     * above at once.
     */
    @Override
    public void clearSystemSP() {
        systemSp.clear();
    }

    @Override
    public void setUserInfoVerified(boolean value) {
        userInfoSp.verified().put(value);
    }

    @Override
    public boolean getUserInfoVerified() {
        return userInfoSp.verified().get();
    }

    /**
     * Calls clear() on userInfoSp, the holder behind the profile values as well as the ids, keys,
     * change flags, verified flag and live level.
     */
    @Override
    public void clearUserInfo() {
        userInfoSp.clear();
    }

    /**
     * Calls clear() on the holder that backs the loud-speaker flag.
     */
    @Override
    public void clearUserSetting() {
        userSettingSP.clear();
    }

    @Override
    public void setIsLoudSpeaker(boolean value) {
        userSettingSP.isLoudSpeaker().put(value);
    }

    @Override
    public boolean isLoudSpeaker() {
        return userSettingSP.isLoudSpeaker().get();
    }

    @Override
    public void clearVersion() {
        versionSP.clear();
    }

    /**
     * Clears only sessionSp. lastSessionSP is a different holder and is not touched here.
     */
    @Override
    public void clearSession() {
        sessionSp.clear();
    }

    @Override
    public void setVersionCode(int value) {
        versionSP.versionCode().put(value);
    }

    @Override
    public int getVersionCode() {
        return versionSP.versionCode().get();
    }

    @Override
    public void setVersionName(String value) {
        versionSP.versionName().put(value);
    }

    @Override
    public String getVersionName() {
        return versionSP.versionName().get();
    }

    @Override
    public void setAppId(String appId) {
        universalSP.appId().put(appId);
    }

    @Override
    public String getAppId() {
        return universalSP.appId().get();
    }

    @Override
    public String getChatRoom() {
        return chatRoomSP.id().get();
    }

    @Override
    public void setChatRoom(String id) {
        chatRoomSP.id().put(id);
    }

    /**
     * Calls clear() on the chat-room holder behind getChatRoom and setChatRoom.
     */
    @Override
    public void clearChatRoom() {
        chatRoomSP.clear();
    }

    /**
     * The Xiaomi app id and key share pushSp with the tokens and provider code, but each has its
     * own entry.
     */
    @Override
    public void setXiaomiAppId(String appId) {
        pushSp.xiaomiAppId().put(appId);
    }

    @Override
    public String getXiaomiAppId() {
        return pushSp.xiaomiAppId().get();
    }

    @Override
    public void setXiaomiAppKey(String appKey) {
        pushSp.xiaomiAppKey().put(appKey);
    }

    @Override
    public String getXiaomiAppKey() {
        return pushSp.xiaomiAppKey().get();
    }

    @Override
    public void setLiveLevel(int level) {
        userInfoSp.liveLevel().put(level);
    }

    @Override
    public int getLiveLevel() {
        return userInfoSp.liveLevel().get();
    }

    /**
     * Calls clear() on serverSP only. The main and backup addresses on serverDnsSp are not
     * affected.
     */
    @Override
    public void clearServerSp() {
        serverSP.clear();
    }

    /**
     * Kept only in this object rather than in a holder, so it starts as false for each new
     * instance and no clear method resets it.
     */
    private boolean autoOrientation;

    @Override
    public void setAutoOrientation(boolean autoOrientation) {
        this.autoOrientation = autoOrientation;
    }

    @Override
    public boolean isAutoOrientation() {
        return autoOrientation;
    }
}
