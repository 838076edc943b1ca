/*
 * Reports membership changes in a group video session: actors are added or removed as MemberInfo,
 * watchers as group contact entities.
 */
package me.torrenor.mobilecg.listener;

import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.model.MemberInfo;

public interface GroupVideoMemberChangeListener {


    void addOneActor(MemberInfo userInfo);

    void removeOneActor(MemberInfo userInfo);
    void addOneWatcher(DuduGroupContact duduGroupContact);

    void removeOneWatcher(DuduGroupContact duduGroupContact);
}
