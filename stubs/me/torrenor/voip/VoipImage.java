// Stand-in for the video-frame type of the outside me.torrenor.voip media engine (native underneath,
// not available): a plain holder of one YUV420 frame and what the engine tells about it.
package me.torrenor.voip;

public class VoipImage {
    /** YUV420 bytes, width * height * 3 / 2 long; an empty array marks an empty frame. */
    public byte[] data;
    public int width;
    public int height;
    /** Quarter turns, 0-3. */
    public int rotation;
    public boolean isFrontCamera;
    public boolean isDarkness;
    /** Sender of a decoded frame; 0 for the 1:1 peer. */
    public int userId;
    /** Face-thinning amount; 0 means none. */
    public float facelift;
}
