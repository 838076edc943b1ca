/*
 * Passes the current agent pointer from UserAgentProxy to a native counter of acknowledged
 * received messages.
 */
package com.solrofen.im;

/**
 * Reads from the native agent's stand-in (stubs/native) how many received messages were
 * acknowledged with messageReceived.
 */
public class AgentProbe {

    public static long receivedCount() {
        return receivedCount(UserAgentProxy.getInstance().getUserAgentPtr());
    }

    private static native long receivedCount(long agentPtr);
}
