/*
 * Defers a live-session accept to CallService's _lambda$liveAccept$18, forwarding the id, peer and
 * byte payload fixed at construction.
 */
package me.torrenor.mobilecg.call;


final class LiveAcceptRunnable implements Runnable {

    private final CallService service;

    private final int id;

    private final String peer;

    /**
     * The array is shared with the caller rather than copied, so it must not be changed until run
     * has executed.
     */
    private final byte[] data;

    private LiveAcceptRunnable(CallService service, int id, String peer, byte[] data) {
        this.service = service;
        this.id = id;
        this.peer = peer;
        this.data = data;
    }

    private static Runnable create(CallService service, int id, String peer, byte[] data) {
        return new LiveAcceptRunnable(service, id, peer, data);
    }

    /**
     * Builds a new instance each time; no argument is checked here, and a null is forwarded as is.
     */
    public static Runnable lambdaFactory$(CallService service, int id, String peer, byte[] data) {
        return new LiveAcceptRunnable(service, id, peer, data);
    }

    @Override
    public void run() {
        this.service._lambda$liveAccept$18(this.id, this.peer, this.data);
    }
}
