/*
 * Event with no payload; receivers react to its type alone.
 */
package me.torrenor.mobilecg.events;

public class DismissMessagePanelEvent {
}
