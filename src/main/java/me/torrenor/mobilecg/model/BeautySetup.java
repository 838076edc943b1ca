/*
 * JSON bean of four integer levels with plain getters and setters; a key missing from a reply
 * leaves Java's default 0.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * Default face beauty levels for a region, as sent by the server (/api/beauty/region/{country}).
 */
@KeepAll
public class BeautySetup {

    /**
     * No range is checked; every level is stored exactly as received.
     */
    private int light;
    private int color;
    private int epo;
    private int strength;

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getEpo() {
        return epo;
    }

    public void setEpo(int epo) {
        this.epo = epo;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }
}
