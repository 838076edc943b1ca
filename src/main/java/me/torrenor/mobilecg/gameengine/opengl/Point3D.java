/*
 * Extends android.graphics.Point with a public integer depth, leaving x and y to the parent.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.Point;

/**
 * An integer point with a depth z; GLBaseAnimation divides z by Z_DENSITY to get GL depth.
 */
public class Point3D extends Point {
    public int z;
}
