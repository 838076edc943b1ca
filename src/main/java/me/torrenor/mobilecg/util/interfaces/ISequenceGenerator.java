/*
 * Declares a single source of long sequence values through getSequence.
 */
package me.torrenor.mobilecg.util.interfaces;

public interface ISequenceGenerator {

    long getSequence();
}
