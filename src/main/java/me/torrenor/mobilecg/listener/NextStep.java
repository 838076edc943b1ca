/*
 * Single no-argument callback, invoked through next, with no result.
 */
package me.torrenor.mobilecg.listener;

public interface NextStep {

    void next();
}
