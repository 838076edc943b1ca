/*
 * Has no state, so an instance means nothing beyond its type.
 */
package me.torrenor.mobilecg.events;

public class LiveCallBusyEvent {
}
