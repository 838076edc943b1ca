/*
 * Declares storage keyed by group id for two kinds of record, call scene info and group video
 * results, each with has, get, add and remove calls. It also holds pending group video requests,
 * added by group id and uuid and read from the front with getFirstGroupVideoRequest.
 */
package me.torrenor.mobilecg.handler.interfaces;

import me.torrenor.mobilecg.bean.GroupVideoRequestItem;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;

public interface IGroupVideoManager {
    boolean hasCallScene(String groupId);

    VideoSceneInfo getGroupCallSceneInformation(String groupId);

    void removeOneGroupCallSceneInformation(String groupId);

    void removeOneGroupAllInfo(String groupId);

    void addOneGroupCallSceneInformation(String groupId, VideoSceneInfo info);

    GroupVideoRequestItem getFirstGroupVideoRequest();

    void addGroupVideoRequest(String groupId, String uuid);

    /**
     * Removal needs the request item itself, not a group id.
     */
    void removeOneGroupVideoRequest(GroupVideoRequestItem item);

    void clearAllGroupVideoRequest();

    boolean hasGroupVideo(String groupId);

    void removeOneGroupVideoInformation(String groupId);

    GroupVideoResult getGroupVideoInformation(String groupId);

    void addOneGroupVideoInformation(String groupId, GroupVideoResult groupVideoResult);
}
