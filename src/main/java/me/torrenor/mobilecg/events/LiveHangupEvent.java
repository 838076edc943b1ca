/*
 * Empty type with no fields, so only its class carries meaning.
 */
package me.torrenor.mobilecg.events;

public class LiveHangupEvent {
}
