/*
 * Four delivery stages, from receipt by the server to being read by the peer, or failure.
 */
package com.solrofen.im;

/**
 * Delivery state of a sent message, reported by the native agent in
 * MessageListener.messageResponse.
 */
public enum MessageStatus {
    SERVER_RECEIVED,
    PEER_RECEIVED,
    PEER_READ,
    SEND_FAILED
}
