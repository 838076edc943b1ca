/*
 * Declares the app's settings as named accessors. Most are getter/setter pairs over strings, ints,
 * longs and booleans: login and session, server addresses, keys, push tokens, registration drafts,
 * language, screen metrics and face-beauty levels. There are also clear methods that take no
 * arguments. Pair members are matched by name, not position. Some setters come before their
 * getters, several booleans use is/setIs or is/setFlag names, and a few values have no setter.
 */
package me.torrenor.mobilecg.handler.interfaces;

public interface IConfig {
    /**
     * Boolean getters here use both is... and get... prefixes (as getUserInfoVerified), so search
     * by the value name rather than the prefix.
     */
    boolean isLoginSuccess();

    void setLoginSuccess(boolean loginSuccess);

    String getUid();

    void setUid(String uid);

    String getSessionId();

    void setSessionId(String session_id);

    String getThirdId();

    void setThirdId(String id);

    String getNickname();

    void setNickname(String nickname);

    String getAvatarUrl();

    void setAvatarUrl(String avatar);

    String getUpdateConfig();

    void setUpdateConfig(String updateConfig);

    String getUpdateConfigVersion();

    void setUpdateConfigVersion(String updateConfigVersion);

    int getStatus();

    void setStatus(int status);

    String getTcpServer();

    void setTcpServer(String tcpServer);

    String getFileServer();

    void setFileServer(String fileServer);

    String getBackServer();

    void setBackServer(String backServer);

    String getMainServer();

    void setMainServer(String mainServer);

    /**
     * Only a getter is declared for this token. The Xiaomi, Huawei and Google tokens further down
     * each have their own setter.
     */
    String getPushToken();

    String getSignature();

    void setSignature(String signature);

    String getPrivateKey();

    void setPrivateKey(String private_key);

    String getPublicKey();

    void setPublicKey(String public_key);

    int getSex();

    void setSex(int sex);

    String getLastSession();

    void setLastSession(String last_session);

    String getLanguageLast();

    void setLanguageLast(String languageLast);

    String getMobile();

    void setMobile(String mobile);

    /**
     * The clear methods take nothing and return nothing, so the signature alone does not show
     * which values each one resets.
     */
    void clearSession();

    void clearSystemSP();

    void clearServerSp();

    void clearUserInfo();

    void clearChatRoom();

    boolean getUserInfoVerified();

    void setUserInfoVerified(boolean verified);

    boolean getTokenUploaded();

    void setTokenUploaded(boolean uploaded);

    long getLastSendVerify();

    void setLastSendVerify(long time);

    boolean getNotifyOnGoingShowNotify();

    void setNotifyOnGoingShowNotify(boolean isShow);

    String getChatRoom();

    void setChatRoom(String val);

    boolean isSystemCalling();

    void setSystemCalling(boolean val);

    /**
     * Read-only here: no setPhoneCode is declared, unlike the phone flag and timestamp next to it.
     */
    String getPhoneCode();

    boolean isPhoneLocal();

    long getPhoneLastUpdate();

    void setPhoneLocal(boolean val);

    void setPhoneLastUpdate(long val);

    /**
     * Its setter is setIsLoudSpeaker below, not setLoudSpeaker.
     */
    boolean isLoudSpeaker();

    void setIsLoudSpeaker(boolean isSpeaker);

    void setLastCacheClearTime(long time);

    long getLastCacheClearTime();

    String getTorreNorId();

    void setTorreNorId(String torreNorId);

    void clearLastMessage();

    void clearVersion();

    void setVersionCode(int versionCode);

    int getVersionCode();

    String getVersionName();

    void setVersionName(String versionName);

    String getSelectedLanguageCountry();

    void setSelectedLanguageCountry(String country);

    String getSelectedLanguage();

    void setSelectedLanguage(String language);

    String getAppId();

    void setAppId(String app_id);

    String getRegisterName();

    void setRegisterName(String userName);

    String getRegisterCountry();

    void setRegisterCountry(String country);

    String getRegisterCountryCode();

    void setRegisterCountryCode(String code);

    int getRegisterGender();

    void setRegisterGender(int gender);

    /**
     * Read-only here; no setter for this path is declared.
     */
    String getLastFaceAvatarPath();

    String getRegisterTempAvatar();

    void setRegisterTempAvatar(String val);

    String getRegisterAvatar();

    void setRegisterAvatar(String val);

    boolean isAvatarChanged();

    void setAvatarChanged(boolean val);

    long getServerUpdateTime();

    void setServerUpdateTime(long val);

    String getRegisterMobile();

    void setRegisterMobile(String val);

    String getRegisterPhone();

    void setRegisterPhone(String val);

    void clearRegisterInfo();

    /**
     * Its setter is setIsRegister.
     */
    boolean isRegister();

    void setIsRegister(boolean val);

    boolean isServerContactLoaded();

    void setServerContactLoaded(boolean val);

    boolean isUseHttps();

    void setUseHttps(boolean val);

    String getLastLanguageCountry();

    void setLastLanguageCountry(String code);

    boolean getLanguageLocaleChanged();

    void setLanguageLocaleChanged(boolean val);

    void setEmojiVersion(int emojiVersion);

    int getEmojiVersion();

    void clearUserSetting();

    int getLastShareRecordTab();

    void setLastShareRecordTab(int lastshareRecordTab);

    int getLastRecordTab();

    void setLastRecordTab(int lastRecordTab);

    String getPushXiaomiToken();

    void setPushXiaomiToken(String pushXiaomiToken);

    /**
     * These Xiaomi setters come well before their getters, getXiaomiAppId and getXiaomiAppKey,
     * further down.
     */
    void setXiaomiAppKey(String xiaomiAppKey);

    void setXiaomiAppId(String xiaomiAppId);

    boolean isAutoOrientation();

    void setAutoOrientation(boolean autoOrientation);

    /**
     * getScreenWidth and setScreenWidth are separated by the TorreNor id changed flag pair, which
     * itself puts its setter first.
     */
    int getScreenWidth();

    void setTorreNorIdChanged(boolean val);

    boolean isTorreNorIdChanged();

    void setScreenWidth(int width);

    int getScreenHeight();

    void setScreenHeight(int screenHeight);

    int getStatusBarHeight();

    void setStatusBarHeight(int statusBarHeight);

    String getPushProvider();

    void setPushProvider(String provider);

    void setRecordingBurn(boolean isBurn);

    boolean isRecordingBurn();

    String getXiaomiAppId();

    String getXiaomiAppKey();

    long getLastMessageId();

    void setLastMessageId(long messageId);

    void setPushHuaweiToken(String PushHuaweiToken);

    String getPushHuaweiToken();

    String getPushGoogleToken();

    void setPushGoogleToken(String PushGoogleToken);

    int getLiveLevel();

    void setLiveLevel(int liveLevel);

    int getCpuCapacity();

    void setCpuCapacity(int cpuCapacity);

    boolean isFaceBeautyEnable();

    void setFaceBeautyEnable(boolean val);

    int getFaceBeautyLightLevel();

    void setFaceBeautyLightLevel(int val);

    int getFaceBeautyEpoLevel();

    void setFaceBeautyEpoLevel(int val);

    int getFaceBeautyColorLevel();

    void setFaceBeautyColorLevel(int val);

    void setFaceBeautyTemplateIndex(int val);

    int getFaceBeautyTemplateIndex();

    void setNeedUpdateSecretary(boolean needUpdate);

    boolean isNeedUpdateSecretary();

    boolean isFaceBeautyDefault();

    void setFaceBeautyDefault(boolean defaultSetting);

    /**
     * Its setter is setFaceBeautySetFlag rather than setFaceBeautySet.
     */
    boolean isFaceBeautySet();

    void setFaceBeautySetFlag(boolean faceBeautySetFlag);

    /**
     * The template value travels as one String, while the template index and the beauty levels are
     * ints.
     */
    void setFaceBeautyTemplateValue(String faceBeautyTemplateValue);

    String getFaceBeautyTemplateValue();
}
