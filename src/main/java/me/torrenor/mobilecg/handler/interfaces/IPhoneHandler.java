/*
 * Declares one query returning the local device's CPU capacity as an int.
 */
package me.torrenor.mobilecg.handler.interfaces;

public interface IPhoneHandler {

    int getLocalCpuCapacity();
}
