/*
 * Bean holding one text value. The no-argument constructor and the setter let it be filled field
 * by field; the other constructor builds a ready one.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * JSON body of a "text" message.
 */
@KeepAll
public class TextMessageData {

    private String text;

    public TextMessageData() {
    }

    public TextMessageData(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
