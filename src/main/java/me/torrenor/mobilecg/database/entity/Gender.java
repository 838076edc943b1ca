/*
 * Each constant carries an int code through getType; e.g. FEMALE returns 2, which is also its
 * ordinal.
 */
package me.torrenor.mobilecg.database.entity;

import me.torrenor.mobilecg.KeepAll;

/**
 * A user's sex. The wire value "sex" indexes values(), and getType() is that same int code, so
 * each constant's type equals its ordinal.
 */
@KeepAll
public enum Gender {
    UNKNOWN(0),
    MALE(1),
    FEMALE(2);

    private final int type;

    Gender(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
