/*
 * Defers a video-call accept to CallService's _lambda$videoAccept$12, forwarding the id, peer and
 * byte payload captured when the Runnable was built.
 */
package me.torrenor.mobilecg.call;


final class VideoAcceptRunnable implements Runnable {

    private final CallService service;

    private final int id;

    private final String peer;

    /**
     * Only the reference is kept, so the bytes the service sees are whatever the array holds when
     * run executes.
     */
    private final byte[] data;

    private VideoAcceptRunnable(CallService service, int id, String peer, byte[] data) {
        this.service = service;
        this.id = id;
        this.peer = peer;
        this.data = data;
    }

    private static Runnable create(CallService service, int id, String peer, byte[] data) {
        return new VideoAcceptRunnable(service, id, peer, data);
    }

    /**
     * Each call returns a separate instance; no argument is checked.
     */
    public static Runnable lambdaFactory$(CallService service, int id, String peer, byte[] data) {
        return new VideoAcceptRunnable(service, id, peer, data);
    }

    @Override
    public void run() {
        this.service._lambda$videoAccept$12(this.id, this.peer, this.data);
    }
}
