/*
 * Callbacks for group video info, group video creation and contact role changes.
 */
package me.torrenor.mobilecg.viewinterfaces;

import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

public interface IGroupVideoView
{

    void getGroupVideoInfoResp(DuduGroup duduGroup, GroupVideoResult groupVideo, int isForgeRefresh);


    void createGroupVideoResp(int result, CreateGroupVideoResult resultMap);

    void changeContactRoleResp(GroupVideoResult groupVideo, int isForgeRefresh, int status);

    /**
     * This overload differs from the one above only by its fourth int, userID. Its second int is a
     * contact id, not a refresh flag.
     */
    void changeContactRoleResp(GroupVideoResult groupVideo, int contactID, int status, int userID);

}
