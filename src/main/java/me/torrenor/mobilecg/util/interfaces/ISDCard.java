/*
 * Declares checks for external storage presence and for whether a given size fits.
 */
package me.torrenor.mobilecg.util.interfaces;

public interface ISDCard {
    boolean isAvaiableSpace(long size);

    boolean isSdcardAvaliable();
}
