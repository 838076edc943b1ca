/*
 * Wraps CallService's onReceiveVoipConfigChanged_ in a Runnable so the reaction to a configuration
 * change can be posted and run later.
 */
package me.torrenor.mobilecg.call;


final class OnReceiveVoipConfigChangedRunnable implements Runnable {

    private final CallService service;

    private OnReceiveVoipConfigChangedRunnable(CallService service) {
        this.service = service;
    }

    private static Runnable create(CallService service) {
        return new OnReceiveVoipConfigChangedRunnable(service);
    }

    /**
     * Returns a new instance per call, holding only the service.
     */
    public static Runnable lambdaFactory$(CallService service) {
        return new OnReceiveVoipConfigChangedRunnable(service);
    }

    @Override
    public void run() {
        this.service.onReceiveVoipConfigChanged_();
    }
}
