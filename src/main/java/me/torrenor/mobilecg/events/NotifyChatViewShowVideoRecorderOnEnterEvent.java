/*
 * Contains no state, so its type is the entire payload.
 */
package me.torrenor.mobilecg.events;

public class NotifyChatViewShowVideoRecorderOnEnterEvent {
}
