/*
 * Wraps a single group video result as the event's data by calling setData in the constructor.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

public class GroupVideoResultEvent extends BaseEvent<GroupVideoResult> {
    public GroupVideoResultEvent(GroupVideoResult data) {
        setData(data);
    }
}
