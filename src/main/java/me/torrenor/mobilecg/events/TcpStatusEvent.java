/*
 * Holds one final connect flag, taken from the constructor argument and read through isConnect.
 */
package me.torrenor.mobilecg.events;

/**
 * tcp状态事件
 */
public class TcpStatusEvent {

    private final boolean connect;

    public TcpStatusEvent(boolean b) {
        this.connect = b;
    }

    public boolean isConnect() {
        return connect;
    }
}
