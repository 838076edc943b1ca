/*
 * A class without fields, whose type is the whole message.
 */
package me.torrenor.mobilecg.events;

public class LineMicroOverTimeEvent {
}
