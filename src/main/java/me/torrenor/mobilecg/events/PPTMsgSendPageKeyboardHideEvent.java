/*
 * Has no fields, so receiving it conveys only its type.
 */
package me.torrenor.mobilecg.events;

public class PPTMsgSendPageKeyboardHideEvent {
}
