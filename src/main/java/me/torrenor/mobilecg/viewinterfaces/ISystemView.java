/*
 * Callbacks for device traversal, a locale update, the avatar upload result and its int progress,
 * and a request to show permission settings with a request code, an action type and a string map.
 */
package me.torrenor.mobilecg.viewinterfaces;

import java.util.Map;

import me.torrenor.mobilecg.net.protocol.DeviceTraversingResult;

public interface ISystemView
{
    void getDeviceTraversingResp(DeviceTraversingResult result);

    void updateLocaleResp(boolean result);

    void uploadAvatarResp(String avatarPath);

    void uploadAvatarProgress(int prog);

    void showPermissionSetting(int requestCode, String actionType, Map<String, String> values);
}
