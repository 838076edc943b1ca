/*
 * Defers delivery of a relay server address for one call: the id, peer and address are captured at
 * construction and passed unchanged to _lambda$gotRelayServer$17 when run executes.
 */
package me.torrenor.mobilecg.call;


final class GotRelayServerRunnable implements Runnable {

    private final CallService service;

    private final int id;

    private final String peer;

    /**
     * No check is made here, so a null address reaches the service as null.
     */
    private final String address;

    private GotRelayServerRunnable(CallService service, int id, String peer, String address) {
        this.service = service;
        this.id = id;
        this.peer = peer;
        this.address = address;
    }

    private static Runnable create(CallService service, int id, String peer, String address) {
        return new GotRelayServerRunnable(service, id, peer, address);
    }

    /**
     * A separate instance is made per call, so several relay results can be queued without
     * overwriting one another.
     */
    public static Runnable lambdaFactory$(CallService service, int id, String peer, String address) {
        return new GotRelayServerRunnable(service, id, peer, address);
    }

    @Override
    public void run() {
        this.service._lambda$gotRelayServer$17(this.id, this.peer, this.address);
    }
}
