/*
 * Field-less class, so its type is the only information it carries.
 */
package me.torrenor.mobilecg.events;

public class SaveUnsendMsgEvent {
}
