/*
 * Defers a group-call accept to CallService's _lambda$groupAccept$14, carrying the call id, the
 * peer and a byte payload captured at construction.
 */
package me.torrenor.mobilecg.call;


final class GroupAcceptRunnable implements Runnable {

    private final CallService service;

    private final int id;

    private final String peer;

    /**
     * Only the array reference is kept, not a copy, so any writes to the caller's array before run
     * executes are seen by the service.
     */
    private final byte[] data;

    private GroupAcceptRunnable(CallService service, int id, String peer, byte[] data) {
        this.service = service;
        this.id = id;
        this.peer = peer;
        this.data = data;
    }

    private static Runnable create(CallService service, int id, String peer, byte[] data) {
        return new GroupAcceptRunnable(service, id, peer, data);
    }

    /**
     * Each call returns a new instance holding its own id, peer and data.
     */
    public static Runnable lambdaFactory$(CallService service, int id, String peer, byte[] data) {
        return new GroupAcceptRunnable(service, id, peer, data);
    }

    @Override
    public void run() {
        this.service._lambda$groupAccept$14(this.id, this.peer, this.data);
    }
}
