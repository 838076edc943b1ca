/*
 * The map-body half of GenericMessageListener; the Map is raw, so the receiver has to cast its
 * entries.
 */
package com.solrofen.im.generic;

import java.util.Map;

/**
 * Receives generic messages whose body arrives as a map; returning false unregisters the listener
 * from that service.
 */
public interface MapMessageListener {
    boolean onMessage(MessageHead head, Map body);
}
