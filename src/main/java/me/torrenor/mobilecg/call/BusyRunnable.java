/*
 * Defers a busy signal for one call to CallService: the id and peer are fixed when the Runnable is
 * built and handed to _lambda$busy$1 whenever run is invoked.
 */
package me.torrenor.mobilecg.call;


final class BusyRunnable implements Runnable {

    private final CallService service;

    private final int id;

    private final String peer;

    private BusyRunnable(CallService service, int id, String peer) {
        this.service = service;
        this.id = id;
        this.peer = peer;
    }

    private static Runnable create(CallService service, int id, String peer) {
        return new BusyRunnable(service, id, peer);
    }

    /**
     * The constructor is private, so this static method is how code outside the class gets an
     * instance, and each call returns a new one.
     */
    public static Runnable lambdaFactory$(CallService service, int id, String peer) {
        return new BusyRunnable(service, id, peer);
    }

    @Override
    public void run() {
        this.service._lambda$busy$1(this.id, this.peer);
    }
}
