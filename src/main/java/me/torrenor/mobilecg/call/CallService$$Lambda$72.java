package me.torrenor.mobilecg.call;


import me.torrenor.mobilecg.database.entity.GenericMessage;

/**
 * Pairs a CallService with one GenericMessage and, when run, forwards that message to
 * _lambda$onSendMessageResponse$42.
 */
final class CallService$$Lambda$72 implements Runnable {
    private final CallService arg$1;
    /**
     * Only the reference is kept, not a copy, so edits made to the message between creation and
     * run reach the callee.
     */
    private final GenericMessage arg$2;

    private CallService$$Lambda$72(CallService callService, GenericMessage genericMessage) {
        this.arg$1 = callService;
        this.arg$2 = genericMessage;
    }

    private static Runnable get$Lambda(CallService callService, GenericMessage genericMessage) {
        return new CallService$$Lambda$72(callService, genericMessage);
    }

    public static Runnable lambdaFactory$(CallService callService, GenericMessage genericMessage) {
        return new CallService$$Lambda$72(callService, genericMessage);
    }

    public void run() {
        this.arg$1._lambda$onSendMessageResponse$42(this.arg$2);
    }
}
