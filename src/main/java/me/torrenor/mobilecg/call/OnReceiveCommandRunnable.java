/*
 * Defers handling of one command to CallService's _lambda$onReceiveCommand$20, carrying the id and
 * the JSONObject captured at construction.
 */
package me.torrenor.mobilecg.call;


import org.json.JSONObject;

final class OnReceiveCommandRunnable implements Runnable {

    private final CallService service;

    private final int id;

    /**
     * The JSONObject is stored by reference, not copied, so any keys the caller adds or removes
     * before run are seen by the service.
     */
    private final JSONObject command;

    private OnReceiveCommandRunnable(CallService service, int id, JSONObject command) {
        this.service = service;
        this.id = id;
        this.command = command;
    }

    private static Runnable create(CallService service, int id, JSONObject command) {
        return new OnReceiveCommandRunnable(service, id, command);
    }

    /**
     * Builds a new instance each time; no argument is checked here, and a null command is
     * forwarded as null.
     */
    public static Runnable lambdaFactory$(CallService service, int id, JSONObject command) {
        return new OnReceiveCommandRunnable(service, id, command);
    }

    @Override
    public void run() {
        this.service._lambda$onReceiveCommand$20(this.id, this.command);
    }
}
