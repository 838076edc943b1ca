/*
 * Defers the start of media sending for one call to CallService's _lambda$sendMediaDataStart$9,
 * capturing ten values at construction: the id, peer, call type, network type, flags, mode, name,
 * session key, token and extra. run forwards them in that same order, so the Runnable can be
 * handed off and run later with every value intact.
 */
package me.torrenor.mobilecg.call;

import com.solrofen.im.CallType;
import com.solrofen.im.NetworkType;


final class SendMediaDataStartRunnable implements Runnable {

    private final CallService service;

    private final int id;

    private final String peer;

    private final CallType callType;

    private final NetworkType networkType;

    private final int flags;

    private final int mode;

    private final String name;

    private final String sessionKey;

    private final String token;

    private final int extra;

    /**
     * The values are stored as given, in the order of the parameters, and none is checked; the two
     * enum values and the strings are held by reference.
     */
    private SendMediaDataStartRunnable(CallService service, int id, String peer, CallType callType,
            NetworkType networkType, int flags, int mode, String name, String sessionKey, String token,
            int extra) {
        this.service = service;
        this.id = id;
        this.peer = peer;
        this.callType = callType;
        this.networkType = networkType;
        this.flags = flags;
        this.mode = mode;
        this.name = name;
        this.sessionKey = sessionKey;
        this.token = token;
        this.extra = extra;
    }

    private static Runnable create(CallService service, int id, String peer, CallType callType,
            NetworkType networkType, int flags, int mode, String name, String sessionKey, String token,
            int extra) {
        return new SendMediaDataStartRunnable(service, id, peer, callType, networkType, flags, mode, name,
                sessionKey, token, extra);
    }

    /**
     * flags, mode and extra are all ints, and name, sessionKey and token are all Strings, so
     * swapping two of them at a call site still compiles; keep the order matching
     * _lambda$sendMediaDataStart$9.
     */
    public static Runnable lambdaFactory$(CallService service, int id, String peer, CallType callType,
            NetworkType networkType, int flags, int mode, String name, String sessionKey, String token,
            int extra) {
        return new SendMediaDataStartRunnable(service, id, peer, callType, networkType, flags, mode, name,
                sessionKey, token, extra);
    }

    @Override
    public void run() {
        this.service._lambda$sendMediaDataStart$9(this.id, this.peer, this.callType, this.networkType,
                this.flags, this.mode, this.name, this.sessionKey, this.token, this.extra);
    }
}
