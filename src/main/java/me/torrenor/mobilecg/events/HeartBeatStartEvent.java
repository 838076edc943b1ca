/*
 * Carries no data, so only its type distinguishes it from other events.
 */
package me.torrenor.mobilecg.events;

public class HeartBeatStartEvent {
}
