/*
 * Declares two startup steps: an emoji check and initialization after injection.
 */
package me.torrenor.mobilecg.actions.interfaces;

public interface IInitializeAction {
    void checkEmoji();

    void initializeAfterInject();
}
