/*
 * Defers a group-call reject to CallService's _lambda$groupReject$15 with the id, peer and byte
 * payload captured at construction.
 */
package me.torrenor.mobilecg.call;


final class GroupRejectRunnable implements Runnable {

    private final CallService service;

    private final int id;

    private final String peer;

    /**
     * Only the reference is held, so the bytes are read when run executes, not when the Runnable
     * is created.
     */
    private final byte[] data;

    private GroupRejectRunnable(CallService service, int id, String peer, byte[] data) {
        this.service = service;
        this.id = id;
        this.peer = peer;
        this.data = data;
    }

    private static Runnable create(CallService service, int id, String peer, byte[] data) {
        return new GroupRejectRunnable(service, id, peer, data);
    }

    /**
     * Each call produces an independent instance; the arguments are stored exactly as given.
     */
    public static Runnable lambdaFactory$(CallService service, int id, String peer, byte[] data) {
        return new GroupRejectRunnable(service, id, peer, data);
    }

    @Override
    public void run() {
        this.service._lambda$groupReject$15(this.id, this.peer, this.data);
    }
}
