/*
 * Holds one final boolean outcome, set in the constructor and read through isResult.
 */
package me.torrenor.mobilecg.events;

public class JoinLiveRoomResult {
    private final boolean result;

    public JoinLiveRoomResult(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }
}
