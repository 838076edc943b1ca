/*
 * Three update levels: none, a normal update, or a forced one.
 */
package me.torrenor.mobilecg.constant;

public enum UpdateType {
  NONE,
  NORMAL,
  FORCE
}
