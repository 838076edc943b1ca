/*
 * The data holds the boolean that was passed as bad to the constructor.
 */
package me.torrenor.mobilecg.events;

public class ConnectionEvent extends BaseEvent<Boolean> {
    public ConnectionEvent(boolean bad) {
        setData(bad);
    }
}
