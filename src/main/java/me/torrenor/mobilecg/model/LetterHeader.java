/*
 * List row holding one letter string, which has no setter and stays fixed from construction.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * Index row in a contact list, heading the contacts whose names start with its letter.
 */
@KeepAll
public class LetterHeader {

    private String letter;

    public LetterHeader(String letter) {
        this.letter = letter;
    }

    public String getLetter() {
        return letter;
    }
}
