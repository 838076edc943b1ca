/*
 * Declares system tasks: TCP server login with an access token and registBiz, config and server
 * URL fetches, locale updates, file server config, device lookup, file deletion and avatar upload;
 * every method returns void.
 */
package me.torrenor.mobilecg.actions.interfaces;

import java.util.Locale;

public interface ISystemActions {
    void loginToTcpServer(String accessToken, String registBiz);

    void checkConfigUpdate();

    void doGetServerUrl(String serviceOperation, String providerName);

    void updateLocale(Locale locale);

    void getSettingConfig(int typeGroup);

    void readFileServerConfig();

    void getDeviceTraversing(String traversId);

    void deleteFile(String deleteFile);

    void uploadAvatar(String newAvatar);
}
