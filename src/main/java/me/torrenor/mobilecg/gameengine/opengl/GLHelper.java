/*
 * Stateless helper that turns GLSL source into a compiled shader object; callers attach the
 * returned id to a program and delete it when they are done.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles GLSL shaders with GLES20; must run on the GL thread.
 */
public class GLHelper {
    private static final String TAG = GLHelper.class.getSimpleName();

    /**
     * Compiles code as a shader of the given type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER) and
     * returns its id, or 0 when compiling fails (the log is written and the shader deleted).
     */
    public static int loadShader(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 means the compile failed; the info log is read before the delete because
        // deleting frees the shader and its log, and callers get back 0.
        if (compiled[0] == 0) {
            Log.e(TAG, "compile shader " + type + " failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
