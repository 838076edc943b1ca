/*
 * Static helpers with no state, used for animation timing and matrix copies.
 */
package me.torrenor.mobilecg.gameengine.opengl;

/**
 * Small helpers for the GL scene graph: the animation clock and copying matrices.
 */
public class MyGLUtils {

    /**
     * Wall-clock time in milliseconds, the clock the animations run on.
     */
    public static long getCurrentTimeMS() {
        return System.currentTimeMillis();
    }

    /**
     * Copies all of src into the start of out and returns out.
     */
    public static float[] copyFloats(float[] out, float[] src) {
        // out must hold at least src.length floats or arraycopy throws; any extra elements of out
        // are left as they were.
        System.arraycopy(src, 0, out, 0, src.length);
        return out;
    }
}
