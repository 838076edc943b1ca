/*
 * Carries an orientation value to CallService's _lambda$delayChangOrientation$0 for execution
 * later.
 */
package me.torrenor.mobilecg.call;


final class DelayChangOrientationRunnable implements Runnable {

    private final CallService service;

    /**
     * The int is copied into this final field, so the orientation used by run is the one passed at
     * creation, even if the caller's variable changes afterwards.
     */
    private final int orientation;

    private DelayChangOrientationRunnable(CallService service, int orientation) {
        this.service = service;
        this.orientation = orientation;
    }

    private static Runnable create(CallService service, int orientation) {
        return new DelayChangOrientationRunnable(service, orientation);
    }

    /**
     * Each call builds a separate instance bound to the given service.
     */
    public static Runnable lambdaFactory$(CallService service, int orientation) {
        return new DelayChangOrientationRunnable(service, orientation);
    }

    @Override
    public void run() {
        this.service._lambda$delayChangOrientation$0(this.orientation);
    }
}
