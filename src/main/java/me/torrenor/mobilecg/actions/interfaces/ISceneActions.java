/*
 * Declares video scene operations: creating a scene that returns VideoSceneInfo, stopping one with
 * a boolean result, and broadcasting scene URLs.
 */
package me.torrenor.mobilecg.actions.interfaces;

import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;

public interface ISceneActions {
    VideoSceneInfo createNewScene(String registBiz,String title,String desc, int serviceId);

    boolean stopScene(String desc, String boradId1, VideoSceneInfo mSelectScene, String position);

    void broadcastSceneUrlInfo(String boradId,String url, int isBoardServer, int tag, String accountId);


    /**
     * Overload without board id or account id, taking video type, category and title instead.
     */
    void broadcastSceneUrlInfo(String url, int videoType, int category, String title);
}
