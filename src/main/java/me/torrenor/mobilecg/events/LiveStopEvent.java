/*
 * Empty type that carries no payload beyond its own class.
 */
package me.torrenor.mobilecg.events;

public class LiveStopEvent {
}
