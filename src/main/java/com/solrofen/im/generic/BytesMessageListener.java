/*
 * The byte-body half of GenericMessageListener, for services that need only raw payloads.
 */
package com.solrofen.im.generic;

/**
 * Receives generic messages whose body arrives as raw bytes; returning false unregisters the
 * listener from that service.
 */
public interface BytesMessageListener {
    boolean onMessage(MessageHead head, byte[] body);
}
