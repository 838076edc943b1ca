/*
 * Declares group video operations: role changes, broadcasting a member's video on or off state,
 * creating a room and accepting actor join requests. Room creation, join acceptance and the server
 * info fetch return protocol result objects, while getGroupVideoRoomInfo is overloaded with and
 * without a separate group id string.
 */
package me.torrenor.mobilecg.actions.interfaces;

import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.net.protocol.BaseResult;
import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

public interface IGroupVideoActions {
    void changeContactRole( DuduGroup groupId, int newRole);

    void sendMyVideoInfoToVideoGroup( String groupId,String userId,boolean hasVideo);

    void broadcastVideoPauseToVideoGroup( String groupId,String userId,boolean hasVideo);

    CreateGroupVideoResult createGroupVideoRoom( String groupId,String groupUrl, String roomDesc, boolean isRoom);

    BaseResult acceptJoinAsActorRequest( String groupId, String userId);

    void getGroupVideoRoomInfo( DuduGroup dudugroup);

    GroupVideoResult getGroupVideoInfoFromServer( String groupId);

    void getGroupVideoRoomInfo( DuduGroup dudugroup, String groupId);
}
