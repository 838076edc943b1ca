/*
 * One object handles both body forms; which overload runs depends on whether the body arrives as
 * bytes or as a Map.
 */
package com.solrofen.im.generic;

import java.util.Map;

/**
 * Registered with the native agent to receive every generic message, in either body form.
 */
public interface GenericMessageListener {
    boolean onMessage(MessageHead head, byte[] body);

    boolean onMessage(MessageHead head, Map body);
}
