/*
 * Stores per-group state for group video: the latest video result and the call scene, each in a
 * map keyed by group id, plus a queue of incoming video requests. Each add replaces any earlier
 * value for the same group, and removeOneGroupAllInfo drops both maps' entries for one group.
 * Writes lock the map or list they change; requests are kept in arrival order and read from the
 * front.
 */
package me.torrenor.mobilecg.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.torrenor.mobilecg.bean.GroupVideoRequestItem;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoManager;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;

public class GroupVideoManager implements IGroupVideoManager {
    private static GroupVideoManager instance_;

    /**
     * Latest result per group id; a later put for the same id overwrites the previous one.
     */
    private HashMap<String, GroupVideoResult> groupVideoInfoList;
    private HashMap<String, VideoSceneInfo> groupCallScenesList;

    private List<GroupVideoRequestItem> groupVideoRequestItems;

    private GroupVideoManager() {
        groupVideoInfoList = new HashMap<String, GroupVideoResult>();
        groupCallScenesList = new HashMap<String, VideoSceneInfo>();
        groupVideoRequestItems = new ArrayList<GroupVideoRequestItem>();
    }

    public static GroupVideoManager getInstance_() {
        if (instance_ != null) {
            return instance_;
        }
        return instance_ = newInstance_();
    }

    public static synchronized GroupVideoManager newInstance_() {
        if (instance_ == null) {
            instance_ = new GroupVideoManager();
        }
        return instance_;
    }

    @Override
    public void addOneGroupVideoInformation(String groupId, GroupVideoResult groupVideoResult) {
        synchronized (groupVideoInfoList) {
            groupVideoInfoList.put(groupId, groupVideoResult);
        }
    }

    @Override
    public void removeOneGroupVideoInformation(String groupId) {
        synchronized (groupVideoInfoList) {
            groupVideoInfoList.remove(groupId);
        }

    }

    @Override
    public GroupVideoResult getGroupVideoInformation(String groupId) {
        // Returns null both for an unknown group and for one stored with a null result.
        return groupVideoInfoList.get(groupId);
    }

    @Override
    public boolean hasGroupVideo(String groupId) {
        // False when the stored value is null, even though the key is present.
        return groupVideoInfoList.get(groupId) != null;
    }

    @Override
    public void removeOneGroupAllInfo(String groupId) {
        // Clears the video result first, then the scene, each under its own lock, so a reader in
        // between can see one gone and the other still present.
        removeOneGroupVideoInformation(groupId);
        removeOneGroupCallSceneInformation(groupId);
    }

    @Override
    public void addOneGroupCallSceneInformation(String groupId, VideoSceneInfo callSceneInfo) {
        synchronized (groupCallScenesList) {
            groupCallScenesList.put(groupId, callSceneInfo);
        }

    }

    @Override
    public VideoSceneInfo getGroupCallSceneInformation(String groupId) {
        synchronized (groupCallScenesList) {
            return groupCallScenesList.get(groupId);
        }

    }

    @Override
    public void removeOneGroupCallSceneInformation(String groupId) {
        synchronized (groupCallScenesList) {
            groupCallScenesList.remove(groupId);
        }
    }

    @Override
    public boolean hasCallScene(String groupId) {
        return groupCallScenesList.get(groupId) != null;
    }

    @Override
    public void addGroupVideoRequest(String userId, String roomId) {
        synchronized (groupVideoRequestItems) {
            GroupVideoRequestItem groupVideoRequestItem = new GroupVideoRequestItem();
            groupVideoRequestItem.setRequestUserId(userId);
            groupVideoRequestItem.setRoomId(roomId);
            // Duplicates are found through GroupVideoRequestItem's equals on a freshly built item,
            // so a repeated request adds nothing when equals matches it.
            if (!groupVideoRequestItems.contains(groupVideoRequestItem)) {
                groupVideoRequestItems.add(groupVideoRequestItem);
            }
        }
    }

    @Override
    public void removeOneGroupVideoRequest(GroupVideoRequestItem groupVideoRequestItem) {
        synchronized (groupVideoRequestItems) {
            // Removal also goes through equals and does nothing when the item is not queued.
            groupVideoRequestItems.remove(groupVideoRequestItem);
        }
    }

    @Override
    public void clearAllGroupVideoRequest() {
        synchronized (groupVideoRequestItems) {
            groupVideoRequestItems.clear();
        }
    }

    @Override
    public GroupVideoRequestItem getFirstGroupVideoRequest() {
        synchronized (groupVideoRequestItems) {
            // Returns the oldest queued request without removing it, or null when the queue is
            // empty; removal is a separate call.
            return (groupVideoRequestItems.size() > 0) ? groupVideoRequestItems.get(0) : null;
        }
    }
}
