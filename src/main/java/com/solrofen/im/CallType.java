/*
 * The four call kinds the native agent reports when media sending starts.
 */
package com.solrofen.im;

/**
 * Kind of call whose media path the native agent opens, as reported in
 * CallListener.sendMediaDataStart: a one-to-one audio or video call, a group call or a live call.
 */
public enum CallType {
    AUDIO,
    VIDEO,
    GROUP,
    LIVE
}
