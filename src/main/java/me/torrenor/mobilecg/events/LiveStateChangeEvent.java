/*
 * Field-less class whose type alone conveys the change notice.
 */
package me.torrenor.mobilecg.events;

public class LiveStateChangeEvent {
}
