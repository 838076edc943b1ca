/*
 * Declares how group video members are kept as actors and watchers. Both lists are refreshed from
 * a GroupVideoResult, changed one DuduGroupContact at a time, read back per video scene id and
 * cleared per scene, and listeners can be added or removed for member changes.
 */
package me.torrenor.mobilecg.handler.interfaces;

import java.util.List;

import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.listener.GroupVideoMemberChangeListener;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

public interface IGroupVideoContactsHandler {
    void refreshParticipants(GroupVideoResult groupVideoResult);

    void refreshWatchers(GroupVideoResult groupVideoResult);

    void removeOneActor(DuduGroupContact contact);

    void addListener(GroupVideoMemberChangeListener listener);

    void removeListener(GroupVideoMemberChangeListener listener);

    void removeOneWatcher(DuduGroupContact contact);

    /**
     * Actors come back as MemberInfo, while watchers come back as DuduGroupContact, so the two
     * lists have different element types.
     */
    List<MemberInfo> getAllActors(String videoSceneId);

    List<DuduGroupContact> getAllWatchers(String videoSceneId);

    void clearAllMembers(String videoSceneId);

    void addOneWatcher(DuduGroupContact contact);

    /**
     * Overload that also takes an int originRole before the contact.
     */
    void addOneActor(int originRole, DuduGroupContact contact);

    void addOneActor(DuduGroupContact contact);

    void addOneWatcher(int originRole, DuduGroupContact contact);
}
