/*
 * A single execute() action that is prepared now and run later.
 */
package me.torrenor.mobilecg.command.interfaces;

/**
 * An action built ahead of time and run later by whoever receives it.
 */
public interface Command {

    void execute();
}
