/*
 * A class without fields, so only its type conveys anything.
 */
package me.torrenor.mobilecg.events;

public class NicknameModifyEvent {
}
