/*
 * Callbacks delivering a list of groups, one group, or one group with an int result from the
 * server.
 */
package me.torrenor.mobilecg.viewinterfaces;

import me.torrenor.mobilecg.database.entity.DuduGroup;

public interface IGroupsListView
{
    void getDuduGroupsResp(DuduGroup[] duduGroups);

    void getDuduGroupInfoResp(DuduGroup duduGroup);

    void getGroupInfoFromServerResult(int result, DuduGroup duduGroup);
}
