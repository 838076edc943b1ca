/*
 * Each constant keeps its prefix, and toString returns it, so concatenation with a path yields a
 * full URI.
 */
package me.torrenor.mobilecg.constant;

/**
 * URI schemes; toString() gives the prefix put in front of a path, e.g. FILE + "/sdcard/a.jpg"
 * or RES + "/" + resId (Fresco's "res:///id").
 */
public enum Scheme {
    HTTP("http://"),
    HTTPS("https://"),
    FILE("file://"),
    ASSET("asset://"),
    RES("res://");

    private final String prefix;

    Scheme(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String toString() {
        return prefix;
    }
}
