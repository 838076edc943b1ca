/*
 * Callback receiving the group name, uploaded avatar URL and local avatar path.
 */
package me.torrenor.uisdk.activity.fragment.events;

public interface IGroupInfoReadyNext {
    public void groupInfoReadyNext(String groupName, String avatarUrl, String avatarLocalPath);
}
