/*
 * Carries the groupId passed to the constructor as its typed String data.
 */
package me.torrenor.mobilecg.events;

public class ExitOneGroupEvent extends BaseEvent<String> {
    public ExitOneGroupEvent(String groupId) {
        setData(groupId);
    }
}
