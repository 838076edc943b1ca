/*
 * Defers handling of an incoming video call to CallService's _lambda$videoIncoming$13 with the id,
 * peer and byte payload fixed at construction.
 */
package me.torrenor.mobilecg.call;


final class VideoIncomingRunnable implements Runnable {

    private final CallService service;

    private final int id;

    private final String peer;

    /**
     * The array is shared with the caller, not copied, so it should stay unchanged until run has
     * executed.
     */
    private final byte[] data;

    private VideoIncomingRunnable(CallService service, int id, String peer, byte[] data) {
        this.service = service;
        this.id = id;
        this.peer = peer;
        this.data = data;
    }

    private static Runnable create(CallService service, int id, String peer, byte[] data) {
        return new VideoIncomingRunnable(service, id, peer, data);
    }

    /**
     * Builds a new instance per call; nulls pass through to the service unchanged.
     */
    public static Runnable lambdaFactory$(CallService service, int id, String peer, byte[] data) {
        return new VideoIncomingRunnable(service, id, peer, data);
    }

    @Override
    public void run() {
        this.service._lambda$videoIncoming$13(this.id, this.peer, this.data);
    }
}
