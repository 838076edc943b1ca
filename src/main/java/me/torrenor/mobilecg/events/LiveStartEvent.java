/*
 * Contains no members, so the event is identified purely by its class.
 */
package me.torrenor.mobilecg.events;

public class LiveStartEvent {
}
