/*
 * Immutable carrier of an outgoing-call request, with all three strings fixed at construction.
 * toString quotes every field, so a null shows as 'null' and an empty value stays visible as ''.
 */
package me.torrenor.mobilecg.events;

/**
 * Request to start an outgoing call: the peer's uid, the caller's extra data (put into its
 * CallInfo) and the call mode (e.g. "V").
 */
public class CallEventInfo {

    private final String from;
    private final String extra;
    private final String mode;

    public CallEventInfo(String from, String extra, String mode) {
        this.from = from;
        this.extra = extra;
        this.mode = mode;
    }

    public String getFrom() {
        return from;
    }

    public String getExtra() {
        return extra;
    }

    public String getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "CallEventInfo{" +
                "from='" + from + '\'' +
                ", extra='" + extra + '\'' +
                ", mode='" + mode + '\'' +
                '}';
    }
}
