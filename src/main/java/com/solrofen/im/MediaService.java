/*
 * Forwards the app's media controls to UserAgentProxy natives: registering the listener, turning
 * the peer's and the local audio and video streams on or off, and pushing encoded video frames. It
 * keeps only the proxy and the last listener. Each call reads getUserAgentPtr again, so if the
 * agent handle changes, later calls go to the new one.
 */
package com.solrofen.im;

/**
 * Thin wrapper over the proxy's media natives; every call passes the agent handle current at call
 * time.
 */
public class MediaService {
    private UserAgentProxy proxy;
    private MediaListener mediaListener;

    /**
     * Only code in this package or a subclass can create one.
     */
    protected MediaService(UserAgentProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Synchronized so the stored listener and the native registration are updated together.
     */
    public synchronized void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
        proxy.registerMediaListener(proxy.getUserAgentPtr(), mediaListener);
    }

    public boolean peerAudioEnabled(boolean enable) {
        return proxy.peerAudioEnabled(proxy.getUserAgentPtr(), enable);
    }

    public boolean peerVideoEnabled(boolean enable) {
        return proxy.peerVideoEnabled(proxy.getUserAgentPtr(), enable);
    }

    public boolean enableAudioStream(boolean enable) {
        return proxy.enableAudioStream(proxy.getUserAgentPtr(), enable);
    }

    public boolean enableVideoStream(boolean enable) {
        return proxy.enableVideoStream(proxy.getUserAgentPtr(), enable);
    }

    public boolean sendEncodedVideoData(byte[] blobData, int width, int height, int timeStamp,
            int frameType, int frameSize, int rotation) {
        return proxy.sendEncodedVideoData(proxy.getUserAgentPtr(), blobData, width, height,
                timeStamp, frameType, frameSize, rotation);
    }
}
