/*
 * Defers handling of the server's acknowledgement of a call to CallService's
 * _lambda$serverAckCall$11, using the id and peer captured at construction.
 */
package me.torrenor.mobilecg.call;


final class ServerAckCallRunnable implements Runnable {

    private final CallService service;

    private final int id;

    /**
     * The peer is stored as given; a null reaches the service unchanged.
     */
    private final String peer;

    private ServerAckCallRunnable(CallService service, int id, String peer) {
        this.service = service;
        this.id = id;
        this.peer = peer;
    }

    private static Runnable create(CallService service, int id, String peer) {
        return new ServerAckCallRunnable(service, id, peer);
    }

    /**
     * Each call returns a new instance, so acknowledgements for several calls can be pending at
     * once.
     */
    public static Runnable lambdaFactory$(CallService service, int id, String peer) {
        return new ServerAckCallRunnable(service, id, peer);
    }

    @Override
    public void run() {
        this.service._lambda$serverAckCall$11(this.id, this.peer);
    }
}
