/*
 * Declares login through a third-party platform using its access token, open id and icon URL.
 */
package me.torrenor.mobilecg.actions.interfaces;

public interface IRegisterActions {
    void handleLoginFromThirdPartener(String platformName, String accessToken, String openId, String iconUrl);
}
