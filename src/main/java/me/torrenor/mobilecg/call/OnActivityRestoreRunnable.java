/*
 * Wraps CallService's onActivityRestore_ in a Runnable so the restore handling can run later.
 */
package me.torrenor.mobilecg.call;


final class OnActivityRestoreRunnable implements Runnable {

    private final CallService service;

    private OnActivityRestoreRunnable(CallService service) {
        this.service = service;
    }

    private static Runnable create(CallService service) {
        return new OnActivityRestoreRunnable(service);
    }

    /**
     * Returns a fresh instance; the service reference is the only state it carries.
     */
    public static Runnable lambdaFactory$(CallService service) {
        return new OnActivityRestoreRunnable(service);
    }

    @Override
    public void run() {
        this.service.onActivityRestore_();
    }
}
