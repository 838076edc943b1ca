/*
 * Empty type whose class alone serves as the close signal.
 */
package me.torrenor.mobilecg.events;

public class PPTDanmakuMsgSendPageCloseEvent {
}
