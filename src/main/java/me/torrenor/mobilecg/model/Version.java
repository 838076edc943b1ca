/*
 * Declares an empty annotated class with no fields or methods.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class Version {
}
