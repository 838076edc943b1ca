/*
 * Mutable JSON bean with a getter and setter for every field, so it can be both built for sending
 * and parsed on receipt.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * JSON body of a "group_video_praise" message: who is praised (target), like (1) or dislike (2),
 * the praise type, the push text and the text shown in the chat.
 */
@KeepAll
public class PraiseVideoExtra {

    private String target;
    /**
     * Stored without checks; values other than 1 and 2 are kept as given.
     */
    private int action;
    private int type;
    private String push;
    private String content;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
