/*
 * Defers applying a QoS parameter string to CallService's _lambda$setQosParameter$10.
 */
package me.torrenor.mobilecg.call;


final class SetQosParameterRunnable implements Runnable {

    private final CallService service;

    /**
     * Because String is immutable, the value applied when run executes is the one passed at
     * creation; a null is forwarded as is.
     */
    private final String parameter;

    private SetQosParameterRunnable(CallService service, String parameter) {
        this.service = service;
        this.parameter = parameter;
    }

    private static Runnable create(CallService service, String parameter) {
        return new SetQosParameterRunnable(service, parameter);
    }

    /**
     * Each call returns a new instance holding its own parameter.
     */
    public static Runnable lambdaFactory$(CallService service, String parameter) {
        return new SetQosParameterRunnable(service, parameter);
    }

    @Override
    public void run() {
        this.service._lambda$setQosParameter$10(this.parameter);
    }
}
