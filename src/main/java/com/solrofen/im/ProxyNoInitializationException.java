/*
 * Unchecked, so callers of proxy methods need not declare it; it carries only a message.
 */
package com.solrofen.im;

/**
 * Thrown by UserAgentProxy when a service is requested, or the agent destroyed, without a live
 * native agent handle.
 */
public class ProxyNoInitializationException extends RuntimeException {

    public ProxyNoInitializationException(String message) {
        super(message);
    }
}
