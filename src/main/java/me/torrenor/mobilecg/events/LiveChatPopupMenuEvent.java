/*
 * Empty class whose signal is conveyed by its type alone.
 */
package me.torrenor.mobilecg.events;

public class LiveChatPopupMenuEvent {
}
