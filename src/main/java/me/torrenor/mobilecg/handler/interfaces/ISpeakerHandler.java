/*
 * Declares an earphone check and a switch toward or away from the speaker.
 */
package me.torrenor.mobilecg.handler.interfaces;

public interface ISpeakerHandler {
    boolean isEarphoneOn();
    void changeSpeaker(boolean toSpeaker);
}
