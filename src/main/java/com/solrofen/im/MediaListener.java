/*
 * Receives media from the native agent in two forms: decoded video frames and audio ready for
 * playback, and still-encoded frames with their codec and timing data. It also receives bitrate
 * adaptation and media-switch notices.
 */
package com.solrofen.im;

/**
 * Media stream events of the native agent, registered through MediaService.setMediaListener.
 */
public interface MediaListener {
    void videoDecoededDataReceive(byte[] data, int dataLen, int width);

    void audioDecoededDataReceive(byte[] data, int bitRate);

    void audioUndecoededDataReceive(byte[] data, int encodeType, int vad, long timestamp);

    void videoUndecoededDataReceive(byte[] data, int encodeType, int keyFrame, int videoDirection,
            int camPosition, int fitRate, long timestamp);

    void mediaAdaptiveInfo(int streamId, AdaptiveInfo info, int adaptiveState);

    void mediaAdaptive(int mediaType, int bitRate);

    void mediaSwitch(int mediaType, int mediaSwitch);
}
