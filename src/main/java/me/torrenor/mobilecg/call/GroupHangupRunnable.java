/*
 * Defers a group-call hangup to CallService's _lambda$groupHangup$16, passing on the id, peer and
 * byte payload stored when the Runnable was built.
 */
package me.torrenor.mobilecg.call;


final class GroupHangupRunnable implements Runnable {

    private final CallService service;

    private final int id;

    private final String peer;

    /**
     * The array is stored by reference; a caller that reuses its buffer before run executes
     * changes what the service receives.
     */
    private final byte[] data;

    private GroupHangupRunnable(CallService service, int id, String peer, byte[] data) {
        this.service = service;
        this.id = id;
        this.peer = peer;
        this.data = data;
    }

    private static Runnable create(CallService service, int id, String peer, byte[] data) {
        return new GroupHangupRunnable(service, id, peer, data);
    }

    /**
     * Returns a new instance per call; nothing is validated, and a null service only fails when
     * run is called.
     */
    public static Runnable lambdaFactory$(CallService service, int id, String peer, byte[] data) {
        return new GroupHangupRunnable(service, id, peer, data);
    }

    @Override
    public void run() {
        this.service._lambda$groupHangup$16(this.id, this.peer, this.data);
    }
}
