/*
 * Declares a duplicate check and a store call, both keyed by a long message hash.
 */
package me.torrenor.mobilecg.handler.interfaces;

public interface IRecentMessageHandler {
    boolean isMessageDuplicate(long messageHash);

    void putNewMessage(long messageHash);
}
