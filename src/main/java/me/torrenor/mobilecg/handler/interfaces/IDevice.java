/*
 * Declares an availability query plus lock, waitLock and unlock calls.
 */
package me.torrenor.mobilecg.handler.interfaces;

public interface IDevice {
    boolean available();

    void lock();

    void waitLock();

    void unlock();

}
