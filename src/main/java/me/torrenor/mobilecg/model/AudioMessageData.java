/*
 * Single-field bean with an empty constructor and a setter, so it can be filled from JSON and have
 * its stored address replaced in place.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * JSON body of an "audio_sm" message: the recording as a local path before upload and a URL after.
 */
@KeepAll
public class AudioMessageData {

    private String audioUrl;

    public AudioMessageData() {
    }

    public AudioMessageData(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
