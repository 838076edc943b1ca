/*
 * Wraps CallService's startup_ in a Runnable so that startup can be posted and run later.
 */
package me.torrenor.mobilecg.call;


final class StartupRunnable implements Runnable {

    private final CallService service;

    private StartupRunnable(CallService service) {
        this.service = service;
    }

    private static Runnable create(CallService service) {
        return new StartupRunnable(service);
    }

    /**
     * Returns a new instance per call; the service reference is its only state.
     */
    public static Runnable lambdaFactory$(CallService service) {
        return new StartupRunnable(service);
    }

    @Override
    public void run() {
        this.service.startup_();
    }
}
