/*
 * Defers rejection of one call to CallService's _lambda$reject$8, passing on the id and reason
 * string fixed at construction.
 */
package me.torrenor.mobilecg.call;


final class RejectRunnable implements Runnable {

    private final CallService service;

    private final int id;

    /**
     * Strings are immutable, so the reason delivered by run is the one given at creation; a null
     * reason is passed on unchanged.
     */
    private final String reason;

    private RejectRunnable(CallService service, int id, String reason) {
        this.service = service;
        this.id = id;
        this.reason = reason;
    }

    private static Runnable create(CallService service, int id, String reason) {
        return new RejectRunnable(service, id, reason);
    }

    /**
     * Each call creates a separate instance.
     */
    public static Runnable lambdaFactory$(CallService service, int id, String reason) {
        return new RejectRunnable(service, id, reason);
    }

    @Override
    public void run() {
        this.service._lambda$reject$8(this.id, this.reason);
    }
}
