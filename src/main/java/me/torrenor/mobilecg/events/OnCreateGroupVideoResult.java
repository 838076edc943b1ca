/*
 * Stores the supplied list of member info as the event data via setData in the constructor.
 */
package me.torrenor.mobilecg.events;

import java.util.List;

import me.torrenor.mobilecg.model.MemberInfo;

public class OnCreateGroupVideoResult extends BaseEvent<List<MemberInfo>> {

    public OnCreateGroupVideoResult(List<MemberInfo> members) {
        setData(members);
    }
}
